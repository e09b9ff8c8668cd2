package com.seldevel.register.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.Toast;

import com.seldevel.register.R;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.bean.Dimension;

import java.math.BigDecimal;

public class Utils {

    public static void Toastshow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builder of the app's two-button dialogs. An empty button text leaves that button without
     * a label; callers hide such buttons after show().
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context, int iconId, String title, String message,
                                                               String positiveText, DialogInterface.OnClickListener positiveListener,
                                                               String negativeText, DialogInterface.OnClickListener negativeListener,
                                                               boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconId);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.setCancelable(cancelable);
        return builder;
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Size of the activity's content area (the window without status and title bars).
     */
    public static Dimension getAreaThree(Activity activity) {
        Dimension dimen = new Dimension();
        Rect outRect = new Rect();
        activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect);
        dimen.mWidth = outRect.width();
        dimen.mHeight = outRect.height();
        return dimen;
    }

    /**
     * Stored answer as letters. Single (4): "2" gives "B". Multiple (5): "1|3" gives "AC", only
     * when "|" is present. True/false (6): "0" gives 错误, "1" gives 正确. Anything else gives "".
     */
    public static String answerByType(int type, String answer) {
        String s = "";
        if (type == 4) {
            s = letter(answer);
        }
        if (type == 5) {
            if (answer.contains("|")) {
                String[] array = answer.split("\\|");
                for (int i = 0; i < array.length; i++) {
                    s = s + letter(array[i]);
                }
            }
        }
        if (type == 6) {
            switch (answer) {
                case "0":
                    s = "错误";
                    break;
                case "1":
                    s = "正确";
                    break;
            }
        }
        return s;
    }

    private static String letter(String code) {
        switch (code) {
            case "1":
                return "A";
            case "2":
                return "B";
            case "3":
                return "C";
            case "4":
                return "D";
        }
        return "";
    }

    /**
     * Scores one answer against its key, both pipe-joined option codes in ascending order, with
     * the rules of the mock exam scaled to the question's full score. Single choice (4) and
     * multiple choice (5): full score when exactly right, else 0. True-or-false (6): full score
     * when right, 0 when blank, minus half the full score when wrong. Indefinite choice (14): full
     * score when exactly right; a subset of the key earns its share of the full score (rounded
     * half-up to two decimals); any option outside the key gives 0. Other types score 0.
     */
    public static double calculateScore(int qtype, String answer, String userAnswer, double fullScore) {
        if (userAnswer == null) {
            userAnswer = "";
        }
        double score = 0;
        if (qtype == 4 || qtype == 5) {
            if (userAnswer.equals(answer)) {
                score = fullScore;
            }
        } else if (qtype == 6) {
            if (userAnswer.equals(answer)) {
                score = fullScore;
            } else if (!"".equals(userAnswer)) {
                score = -fullScore / 2;
            }
        } else if (qtype == 14) {
            if (userAnswer.equals(answer)) {
                score = fullScore;
            } else {
                try {
                    String[] answerParts = answer.split("\\|");
                    String[] userParts = userAnswer.split("\\|");
                    int sum = 0;
                    for (int i = 0; i < userParts.length; i++) {
                        if ("".equals(userParts[i])) {
                            continue;
                        }
                        if (answer.contains(userParts[i])) {
                            sum++;
                        } else {
                            return 0;
                        }
                    }
                    score = fullScore * ((double) sum / (double) answerParts.length);
                    score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                } catch (Exception e) {

                }
            }
        }
        return score;
    }

    /**
     * Question text with an img tag at each "[表格]" marker; text without a marker is returned as
     * given. The n-th marker (1-based) shows the picture qid.n.png of the question's server.
     */
    public static String getHtmlStr(String questionContent, int qid) {
        return replaceTables(questionContent, qid);
    }

    /**
     * The same rule for the solution text of question qid.
     */
    public static String getTipsHtmlStr(String tipsContent, int qid) {
        return replaceTables(tipsContent, qid);
    }

    private static String replaceTables(String content, int qid) {
        if (content.contains("[表格]")) {
            StringBuilder builder = new StringBuilder();
            String[] parts = content.split("\\[表格\\]", -1);
            //图片命名规则：4185.1.png、4185.2.png……
            for (int i = 0; i < parts.length; i++) {
                builder.append(parts[i]);
                if (i != parts.length - 1) {//最后一段之后没有表格
                    builder.append(getQuestionImgTag(qid, i + 1));
                }
            }
            content = builder.toString();
        }
        return content;
    }

    /**
     * 构建加载图片的img标签
     */
    private static String getQuestionImgTag(int qid, int position) {
        return "<img src=\"" +
                Constant.getHostURL(HRapplication.projectFlag) +
                Constant.QuestionImageURL + qid +
                "." + position +
                ".png" +
                "\" >";
    }

    /**
     * ErrorType of the feedback form (popup_window_feedback) from its checked option: 1 错别字,
     * 2 答案错误, 3 解析错误, 4 其他; 0 when none is checked.
     */
    public static int getFeedbackType(int checkedRadioId) {
        if (checkedRadioId == R.id.radioButton_feedback_typo) {
            return 1;
        } else if (checkedRadioId == R.id.radioButton_feedback_answer) {
            return 2;
        } else if (checkedRadioId == R.id.radioButton_feedback_analysis) {
            return 3;
        } else if (checkedRadioId == R.id.radioButton_feedback_other) {
            return 4;
        }
        return 0;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        return HRapplication.getVerName(context);
    }

    /**
     * Exam time in ms of a course (the ids of NavigationActivity's subject list): 税法 2 h,
     * 会计 3 h, 财务成本管理 2.5 h, 公司战略与风险管理 2 h, 审计 2.5 h, 经济法 2 h; 2 h for others.
     */
    public static long getTimeByCouseID(int courseid) {
        switch (courseid) {
            case 2:
                return 180 * 60 * 1000L;
            case 3:
            case 5:
                return 150 * 60 * 1000L;
            default:
                return 120 * 60 * 1000L;
        }
    }

    public static int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
