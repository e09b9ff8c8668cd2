/*
 * Shows a hardcoded HTML question text in a TextView and opens the navigation drawer on start.
 * Each "[表格]" marker in the text becomes an img tag that points at a numbered table image on the
 * server. initView must run before initData, because initData renders into the TextView that
 * initView looks up. show(View) displays the dialog fragment that initView creates, and
 * viewCreated fills a label once that dialog's view exists.
 */
package com.seldevel.register.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.listener.MyImageGetter;
import com.seldevel.register.listener.MyTagHandler;
import com.seldevel.register.utils.Constant;
import com.seldevel.register.view.MyDialogFragment;

public class Main2Activity extends BaseActivity implements MyDialogFragment.OnViewCreatedListener {


    /**
     * Text with <br> line breaks and two "[表格]" markers; each marker becomes one table image when
     * rendered.
     */
    String htmlString = "甲公司生产A、B两种产品采用品种法计算产品成本，制造费用按产品生产工时比例分配，生产费用采用约当产量比例法在完工产品与月末在产品之间分配，原材料在生产开始时一次投入，其他加工费用发生较为均衡，期末在产品的完工程度平均按50％计算。<br>甲公司2014年6月有关A、B产品成本费用资料如下：<br>资料一：月初A在产品220件，直接材料为220000元，直接人工为18000元，制造费用为26000元；B在产品100件，直接材料为100000元，直接人工为8100元，制造费用为11200元。<br>资料二：本月投入生产A产品780件，本月完工产品840件，月末在产品160件；B产品投产400件，完工420件，月末在产品80件。本月生产A产品生产工时30000小时，B产品20000小时。<br>资料三：本月生产A、B产品发生有关成本费用资料如下：（单位：元）<br>（1）本月仓库发出材料汇总表如下：<br>[表格]<br>（2）当月职工薪酬分配表如下：<br>[表格]";

    TextView textView_html;
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_main2);
    }

    @Override
    public void initView() {

        DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigation = (NavigationView) findViewById(R.id.navigation);
        navigation.setItemIconTintList(null);//图标显示原色，不着色
        myDialogFragment = new MyDialogFragment();
        drawer_layout.openDrawer(Gravity.LEFT);
        textView_html = (TextView) findViewById(R.id.textView_html);

    }
    @Override
    public void inEvent() {

    }

    @Override
    public void initData() {
        MyImageGetter imgGetter = new MyImageGetter(this, textView_html, 0);
        MyTagHandler tagHandler = new MyTagHandler(this);

        // With limit -1 the split keeps trailing empty segments, and each segment is logged with a
        // "****" suffix so empty ones stay visible.
        String[] questionAnswerList = htmlString.split("\\[表格\\]",-1);

        for (int i = 0; i < questionAnswerList.length; i++){
            Log.e("html",questionAnswerList[i]+"****");
        }

        textView_html.setMovementMethod(LinkMovementMethod.getInstance());//响应链接
        // Html.fromHtml hands each img tag inserted by getHtmlStr to the image getter; the tag
        // handler handles tags that Html does not support itself.
        textView_html.setText(Html.fromHtml(getHtmlStr(htmlString),imgGetter,tagHandler));
        textView_html.setTextSize(20);
    }

    @Override
    public void widgetClick(View v) {

    }
    MyDialogFragment myDialogFragment ;
    public void show(View view) {
        // myDialogFragment is created in initView, so this must not be called before initView has
        // run.
        myDialogFragment.show(getFragmentManager(),"123");

    }

    /**
     * 对话框视图创建后的回调，初始化控件
     *
     * @param view
     */
    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        TextView tvYourName = (TextView) view.findViewById(R.id.id_label_your_name);
        tvYourName.setText("哈哈哈");
    }


    /**
     * Replaces each marker with an img tag whose position starts at 1 and rises by one. The
     * contains test and the return for text without markers use the argument, while the split runs
     * on the htmlString field. Example: htmlString ends with "[表格]", so the split gives three
     * segments with the last one empty. Segments 0 and 1 are appended with the tags for positions
     * 1 and 2, and the empty segment is dropped.
     */
    private String getHtmlStr(String questionContent) {
        StringBuilder builder = new StringBuilder();
        if (questionContent.contains("[表格]")) {
            String[] questionAnswerList = htmlString.split("\\[表格\\]",-1);
            //图片命名规则：4185.1.png、4185.2.png……
            for (int i = 0; i < questionAnswerList.length; i++){
                if (i!=questionAnswerList.length-1) {//最后一段之后没有表格
                    builder.append(questionAnswerList[i] + getQuestionImgTag(4185,i+1));
                }
            }

            questionContent = builder.toString();
        }
        return questionContent;
    }
    /**
     * 构建加载图片的img标签，注意路径必须正确
     * @param qid
     * @return
     */
    private String getQuestionImgTag(int qid,int position) {//参数：文件名，表格序号
        // Joins the host from Constant.getHostURL for HRapplication.projectFlag, then
        // Constant.QuestionImageURL, then for example "4185.2.png" for qid 4185 and position 2.
        return "<img src=\"" +
                Constant.getHostURL(HRapplication.projectFlag) +
                Constant.QuestionImageURL + qid +
                "." + position +
                ".png"+
                "\" >";
    }
}
