/*
 * Shows a paged list of course videos fetched from the server, with a course tab bar and a section
 * filter offered both as a grid header above the list and as a drop-down popup that share one
 * adapter. The lifecycle hooks run in order: initData reads the intent, builds the section list
 * and the first request, then calls checkAuthority. That method asks for the user's video
 * privilege and only then executes the stored refresh request. Loading more appends further pages
 * until the list length equals the server's row count. The fields courseid, sectid and page are
 * read when a request is built, so they must be set before initRefresh or initLoadMore runs. The
 * loaded list is static, so other code can read it through getVideoList.
 */
package com.seldevel.register.activity.accountant;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.adapter.SectionAdapter;
import com.seldevel.register.activity.accountant.adapter.VideoListAdapter;
import com.seldevel.register.activity.accountant.bean.CourseBean;
import com.seldevel.register.activity.accountant.bean.SectionBean;
import com.seldevel.register.activity.accountant.bean.VideoListBean;
import com.seldevel.register.activity.bean.AuthorityBean;
import com.seldevel.register.activity.bean.BaseVideoBean;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.event_bus_inter.LoadIndexEvent;
import com.seldevel.register.event_bus_inter.VideoBuyEvent;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.Constant;
import com.seldevel.register.utils.Utils;
import com.seldevel.register.view.LoadMoreListView;
import com.yalantis.phoenix.PullToRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base class drives the hooks below. initLayout, initView, inEvent and initData are overridden
 * here, and clicks registered with this as listener arrive in widgetClick.
 */
public class VideoListActivity extends BaseActivity {
    private Context mContext = this;
    /**
     * Inflated without a parent in initView; it holds the section grid and is attached to the list
     * as a header row.
     */
    private View headerView;
    private GridView gridView;
    private TextView textView_title;
    private TextView textView_tips;
    private TextView textView_section;
    private ImageView imageView_back;
    private ImageView imageView_cache;
    private LoadMoreListView listView_video;
    private List<SectionBean> sectionBeanList;
    private VideoListAdapter videoListAdapter;
    private SectionAdapter sectionAdapter;
    private AlertDialog alertDialog;
    private PullToRefreshView mPullToRefreshView;
    private TabLayout tabLayout_subject;

    /**
     * Static, so it outlives this activity and is what getVideoList returns. A refresh replaces it
     * and a load-more appends to it in place.
     */
    private static List<VideoListBean> vieVideoList;
    /**
     * Built by initRefresh and executed later by checkAuthority, so it must be rebuilt whenever
     * courseid or sectid changes before checkAuthority runs.
     */
    private RequestCall refreshRequestCall;
    private RequestCall loadMoreRequestCall;
    /**
     * Total number of rows the server reported on the last refresh; loading more stops once the
     * list size equals it.
     */
    private int rowCount = 0;
    /**
     * Page the most recent load-more asked for. A refresh always requests page 1 whatever this
     * holds, and the refresh paths reset it to 1.
     */
    private int page = 1;
    private final int pagesize = 30;

    /**
     * Also sent as the appkey parameter of the privilege query, and chosen from the two tabs as
     * the tab position plus one.
     */
    private int courseid = 1;//会计实务
    /**
     * Minus one is the first entry of every section list below and is sent to the server
     * unchanged.
     */
    private int sectid = -1;//章节ID
    private int videoType = 2;//视频类型
    private int appkey = 0;
    private int keytype = 3;//keytype全部都是3

    private CourseBean cjCourseBean;
    private CourseBean lawCourseBean;

    /**
     * Each JSON string is parsed with Gson into a CourseBean whose courseitem list starts with the
     * sectid -1 entry followed by numbered sections. The position of each entry in that list
     * therefore equals its sectid.
     */
    private String cjJson = "{\"courseid\": 1,\"course\": \"初级会计实务\"" +
            ",\"courseitem\": [" +
            "{\"sectid\": -1, \"section\": \"全部\" }" +
            ",{\"sectid\": 1, \"section\": \"第一章\" }" +
            ",{ \"sectid\":2,\"section\": \"第二章\" }" +
            ",{ \"sectid\": 3, \"section\": \"第三章\" }" +
            ",{ \"sectid\": 4, \"section\": \"第四章\" }" +
            ",{ \"sectid\": 5, \"section\":\"第五章\" }" +
            ",{ \"sectid\": 6, \"section\": \"第六章\" }" +
            ",{ \"sectid\": 7, \"section\": \"第七章\" }" +
            ",{ \"sectid\":8,\"section\": \"第八章\" }" +
            ",{ \"sectid\": 9, \"section\": \"第九章\" }" +
            ",{ \"sectid\": 10, \"section\": \"第十章\" }" +
            "]}";
    /**
     * Parsed in initData into lawCourseBean, which supplies the second tab's section list.
     */
    private String lawJson = "{\"courseid\": 2,\"course\": \"经济法基础\"" +
            ",\"courseitem\": [" +
            "{\"sectid\": -1, \"section\": \"全部\" }" +
            ",{\"sectid\": 1, \"section\": \"第一章\" }" +
            ",{ \"sectid\":2,\"section\": \"第二章\" }" +
            ",{ \"sectid\": 3, \"section\": \"第三章\" }" +
            ",{ \"sectid\": 4, \"section\": \"第四章\" }" +
            ",{ \"sectid\": 5, \"section\":\"第五章\" }" +
            ",{ \"sectid\": 6, \"section\": \"第六章\" }" +
            ",{ \"sectid\": 7, \"section\": \"第七章\" }" +
            "]}";
    /**
     * Used by initSectionList for courseid 1 and for any courseid outside one to six.
     */
    private String sfJson = "{\"courseid\": 1,\"course\": \"税法\"" +
            ",\"courseitem\": [" +
            "{\"sectid\": -1, \"section\": \"全部\" }" +
            ",{\"sectid\": 1, \"section\": \"第一章\" }" +
            ",{ \"sectid\":2,\"section\": \"第二章\" }" +
            ",{ \"sectid\": 3, \"section\": \"第三章\" }" +
            ",{ \"sectid\": 4, \"section\": \"第四章\" }" +
            ",{ \"sectid\": 5, \"section\":\"第五章\" }" +
            ",{ \"sectid\": 6, \"section\": \"第六章\" }" +
            ",{ \"sectid\": 7, \"section\": \"第七章\" }" +
            ",{ \"sectid\": 8, \"section\": \"第八章\" }" +
            ",{ \"sectid\": 9, \"section\": \"第九章\" }" +
            ",{ \"sectid\": 10, \"section\": \"第十章\" }" +
            ",{ \"sectid\": 11, \"section\": \"第十一章\" }" +
            ",{ \"sectid\": 12, \"section\": \"第十二章\" }" +
            ",{ \"sectid\": 13, \"section\": \"第十三章\" }" +
            "]}";
    /**
     * Used by initSectionList for courseid 2.
     */
    private String kjJson = "{\"courseid\": 2,\"course\": \"会计\"" +
            ",\"courseitem\": [" +
            "{\"sectid\": -1, \"section\": \"全部\" }" +
            ",{\"sectid\": 1, \"section\": \"第一章\" }" +
            ",{ \"sectid\":2,\"section\": \"第二章\" }" +
            ",{ \"sectid\": 3, \"section\": \"第三章\" }" +
            ",{ \"sectid\": 4, \"section\": \"第四章\" }" +
            ",{ \"sectid\": 5, \"section\":\"第五章\" }" +
            ",{ \"sectid\": 6, \"section\": \"第六章\" }" +
            ",{ \"sectid\": 7, \"section\": \"第七章\" }" +
            ",{ \"sectid\": 8, \"section\": \"第八章\" }" +
            ",{ \"sectid\": 9, \"section\": \"第九章\" }" +
            ",{ \"sectid\": 10, \"section\": \"第十章\" }" +
            ",{ \"sectid\": 11, \"section\": \"第十一章\" }" +
            ",{ \"sectid\": 12, \"section\": \"第十二章\" }" +
            ",{ \"sectid\": 13, \"section\": \"第十三章\" }" +
            ",{ \"sectid\": 14, \"section\": \"第十四章\" }" +
            ",{ \"sectid\": 15, \"section\": \"第十五章\" }" +
            ",{ \"sectid\": 16, \"section\": \"第十六章\" }" +
            ",{ \"sectid\": 17, \"section\": \"第十七章\" }" +
            ",{ \"sectid\": 18, \"section\": \"第十八章\" }" +
            ",{ \"sectid\": 19, \"section\": \"第十九章\" }" +
            ",{ \"sectid\": 20, \"section\": \"第二十章\" }" +
            ",{ \"sectid\": 21, \"section\": \"第二十一章\" }" +
            "]}";
    /**
     * Used by initSectionList for courseid 3.
     */
    private String cwcbglJson = "{\"courseid\": 3,\"course\": \"财务成本管理\"" +
            ",\"courseitem\": [" +
            "{\"sectid\": -1, \"section\": \"全部\" }" +
            ",{\"sectid\": 1, \"section\": \"第一章\" }" +
            ",{ \"sectid\":2,\"section\": \"第二章\" }" +
            ",{ \"sectid\": 3, \"section\": \"第三章\" }" +
            ",{ \"sectid\": 4, \"section\": \"第四章\" }" +
            ",{ \"sectid\": 5, \"section\":\"第五章\" }" +
            ",{ \"sectid\": 6, \"section\": \"第六章\" }" +
            ",{ \"sectid\": 7, \"section\": \"第七章\" }" +
            ",{ \"sectid\": 8, \"section\": \"第八章\" }" +
            ",{ \"sectid\": 9, \"section\": \"第九章\" }" +
            ",{ \"sectid\": 10, \"section\": \"第十章\" }" +
            ",{ \"sectid\": 11, \"section\": \"第十一章\" }" +
            ",{ \"sectid\": 12, \"section\": \"第十二章\" }" +
            ",{ \"sectid\": 13, \"section\": \"第十三章\" }" +
            ",{ \"sectid\": 14, \"section\": \"第十四章\" }" +
            ",{ \"sectid\": 15, \"section\": \"第十五章\" }" +
            ",{ \"sectid\": 16, \"section\": \"第十六章\" }" +
            ",{ \"sectid\": 17, \"section\": \"第十七章\" }" +
            ",{ \"sectid\": 18, \"section\": \"第十八章\" }" +
            ",{ \"sectid\": 19, \"section\": \"第十九章\" }" +
            ",{ \"sectid\": 20, \"section\": \"第二十章\" }" +
            ",{ \"sectid\": 21, \"section\": \"第二十一章\" }" +
            "]}";
    /**
     * Used by initSectionList for courseid 4.
     */
    private String gszlyfxglJson = "{\"courseid\": 4,\"course\": \"公司战略与风险管理\"" +
            ",\"courseitem\": [" +
            "{\"sectid\": -1, \"section\": \"全部\" }" +
            ",{\"sectid\": 1, \"section\": \"第一章\" }" +
            ",{ \"sectid\":2,\"section\": \"第二章\" }" +
            ",{ \"sectid\": 3, \"section\": \"第三章\" }" +
            ",{ \"sectid\": 4, \"section\": \"第四章\" }" +
            ",{ \"sectid\": 5, \"section\":\"第五章\" }" +
            ",{ \"sectid\": 6, \"section\": \"第六章\" }" +
            "]}";
    /**
     * Used by initSectionList for courseid 5.
     */
    private String sjJson = "{\"courseid\": 5,\"course\": \"审计\"" +
            ",\"courseitem\": [" +
            "{\"sectid\": -1, \"section\": \"全部\" }" +
            ",{\"sectid\": 1, \"section\": \"第一章\" }" +
            ",{ \"sectid\":2,\"section\": \"第二章\" }" +
            ",{ \"sectid\": 3, \"section\": \"第三章\" }" +
            ",{ \"sectid\": 4, \"section\": \"第四章\" }" +
            ",{ \"sectid\": 5, \"section\":\"第五章\" }" +
            ",{ \"sectid\": 6, \"section\": \"第六章\" }" +
            ",{ \"sectid\": 7, \"section\": \"第七章\" }" +
            ",{ \"sectid\": 8, \"section\": \"第八章\" }" +
            ",{ \"sectid\": 9, \"section\": \"第九章\" }" +
            ",{ \"sectid\": 10, \"section\": \"第十章\" }" +
            ",{ \"sectid\": 11, \"section\": \"第十一章\" }" +
            ",{ \"sectid\": 12, \"section\": \"第十二章\" }" +
            ",{ \"sectid\": 13, \"section\": \"第十三章\" }" +
            ",{ \"sectid\": 14, \"section\": \"第十四章\" }" +
            ",{ \"sectid\": 15, \"section\": \"第十五章\" }" +
            ",{ \"sectid\": 16, \"section\": \"第十六章\" }" +
            ",{ \"sectid\": 17, \"section\": \"第十七章\" }" +
            ",{ \"sectid\": 18, \"section\": \"第十八章\" }" +
            ",{ \"sectid\": 19, \"section\": \"第十九章\" }" +
            ",{ \"sectid\": 20, \"section\": \"第二十章\" }" +
            ",{ \"sectid\": 21, \"section\": \"第二十一章\" }" +
            ",{ \"sectid\": 22, \"section\": \"第二十二章\" }" +
            ",{ \"sectid\": 23, \"section\": \"第二十三章\" }" +
            "]}";
    /**
     * Used by initSectionList for courseid 6.
     */
    private String jjfJson = "{\"courseid\": 6,\"course\": \"经济法\"" +
            ",\"courseitem\": [" +
            "{\"sectid\": -1, \"section\": \"全部\" }" +
            ",{\"sectid\": 1, \"section\": \"第一章\" }" +
            ",{ \"sectid\":2,\"section\": \"第二章\" }" +
            ",{ \"sectid\": 3, \"section\": \"第三章\" }" +
            ",{ \"sectid\": 4, \"section\": \"第四章\" }" +
            ",{ \"sectid\": 5, \"section\":\"第五章\" }" +
            ",{ \"sectid\": 6, \"section\": \"第六章\" }" +
            ",{ \"sectid\": 7, \"section\": \"第七章\" }" +
            ",{ \"sectid\": 8, \"section\": \"第八章\" }" +
            ",{ \"sectid\": 9, \"section\": \"第九章\" }" +
            ",{ \"sectid\": 10, \"section\": \"第十章\" }" +
            ",{ \"sectid\": 11, \"section\": \"第十一章\" }" +
            ",{ \"sectid\": 12, \"section\": \"第十二章\" }" +
            "]}";

    /**
     * Handed to SectionAdapter, which tags each section cell with its SectionBean. The same
     * listener therefore serves both the header grid and the popup grid.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sectionPopupWindow != null && sectionPopupWindow.isShowing()) {
                sectionPopupWindow.dismiss();
            }
            // The header text is updated even when the same section is picked again. Only a
            // different sectid triggers a reload.
            SectionBean sb = (SectionBean) v.getTag();
            textView_section.setText(sb.section);
            if (sectid != sb.sectid) {
                sectid = sb.sectid;
                if (sectid == -1) {
                    // The -1 entry sits at index 0, and every other entry's index equals its
                    // sectid. For example, tapping the section with sectid 3 selects index 3, the
                    // fourth cell.
                    sectionAdapter.setPosition(0);
                } else {
                    sectionAdapter.setPosition(sectid);
                }
                mPullToRefreshView.setRefreshing(true);
                // sectid is assigned before initRefresh because the builder copies the field
                // values at build time. If the order were swapped, the old section would be
                // fetched.
                page = 1;
                initRefresh();
                checkAuthority();
            }
        }
    };

    /**
     * Builds but does not send the first-page request. checkAuthority executes it after the
     * privilege reply.
     */
    private void initRefresh() {
        refreshRequestCall = OkHttpUtils.get().headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.CataLogList)
                .addParams("page", "1")
                .addParams("videotype", "" + videoType)
                .addParams("pagesize", "" + pagesize)
                .addParams("courseid", "" + courseid)
                .addParams("sectid", "" + sectid)
                .build();
    }

    /**
     * Builds the request for the current page value. The loadMore listener increments page before
     * calling this.
     */
    private void initLoadMore() {
        loadMoreRequestCall = OkHttpUtils.get().headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.CataLogList)
                .addParams("page", "" + page)
                .addParams("videotype", "" + videoType)
                .addParams("pagesize", "" + pagesize)
                .addParams("courseid", "" + courseid)
                .addParams("sectid", "" + sectid)
                .build();
    }

    /**
     * Asks the server whether the user may watch paid videos for the current courseid, then starts
     * the list refresh. It reuses whatever refreshRequestCall was built last. A page still
     * loading belongs to the list being replaced: it is cancelled, and the list may load more again.
     */
    private void checkAuthority() {
        // Cancelling only matters if an older load-more could still deliver; once complete it
        // would append rows to the list this refresh is about to replace.
        if (loadMoreRequestCall != null) {
            loadMoreRequestCall.cancel();
            listView_video.onLoadComplete();
        }
        OkHttpUtils.get().headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.SubjectPrivilege)
                .addParams("operid", HRapplication.userID)
                .addParams("kid", "0")
                .addParams("keytype", "" + keytype)
                .addParams("appkey", "" + courseid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("Exception", e.toString());
                        // On failure the refresh request is never executed, so the spinner is
                        // stopped here and the list keeps its previous contents.
                        mPullToRefreshView.setRefreshing(false);
                        Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.e("String", s);
                        Gson gson = new Gson();
                        Type type = new TypeToken<AuthorityBean>() {
                        }.getType();
                        AuthorityBean ab = gson.fromJson(s, type);
                        // Access is granted only when both ErrCode and Status are zero; any other
                        // pair clears the global flag that onItemClick checks.
                        if (ab.ErrCode == 0 && ab.Status == 0) {
                            HRapplication.videoAuthority = true;
                        } else {
                            HRapplication.videoAuthority = false;
                        }
                        // The list is refreshed only after the privilege flag is set, so item taps
                        // on the new list already see the matching authority.
                        refreshRequestCall.execute(refreshCallback);
                    }
                });
    }

    /**
     * Handles the first page. It replaces the whole list, shows the empty-state tip when no rows
     * come back, and scrolls to the top.
     */
    private StringCallback refreshCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            mPullToRefreshView.setRefreshing(false);
            Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String s, int i) {
            mPullToRefreshView.setRefreshing(false);
            Gson gson = new Gson();
            Type type = new TypeToken<BaseVideoBean>() {
            }.getType();
            BaseVideoBean bb = gson.fromJson(s, type);
            // The server's list object becomes the static list that load-more later appends to and
            // that is passed to the player.
            vieVideoList = bb.Data.List;
            if (vieVideoList == null || vieVideoList.size() == 0) {
                textView_tips.setVisibility(View.VISIBLE);
            } else {
                textView_tips.setVisibility(View.GONE);
            }
            videoListAdapter.setList(vieVideoList);
            listView_video.setSelection(0);
            // Used later by the loadMore listener as the stop condition.
            rowCount = bb.Data.RowCount;
        }
    };

    private StringCallback loadMoreCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // Undoes the increment made before the request, so the next scroll retries the same
            // page instead of skipping it.
            page--;
            listView_video.onLoadComplete();
            Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String s, int i) {
            // The footer is released before parsing so the list can ask for another page on the
            // next scroll.
            listView_video.onLoadComplete();
            Gson gson = new Gson();
            Type type = new TypeToken<BaseVideoBean>() {
            }.getType();
            BaseVideoBean bb = gson.fromJson(s, type);
            // Appends to the list the adapter already holds. setList then hands the same list back
            // so the adapter redraws with the extra rows.
            vieVideoList.addAll(bb.Data.List);
            videoListAdapter.setList(vieVideoList);
        }
    };

    /**
     * Sets the header height from the number of sections. When videoType is not 0 the header is
     * taken off the list, leaving the popup as the only section picker.
     */
    private void setHeaderViewHeight(int size) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(mContext, getHeaderHeight(size)));
        headerView.setLayoutParams(lp);
        if (videoType != 0) {
            listView_video.removeHeaderView(headerView);
        }
    }

    // four sections per row, 50dp per row
    private int getHeaderHeight(int size) {
        // Rounds up to whole rows. For example, 11 sections give 11 / 4 + 1 = 3 rows, which is
        // 150dp; 8 sections give exactly 2 rows, 100dp; 0 sections give 0dp.
        return size % 4 == 0 ? (size / 4) * 50 : (size / 4 + 1) * 50;
    }

    /**
     * Returns the static list shared across instances; it is null until a refresh has succeeded.
     */
    public static List<VideoListBean> getVideoList() {
        return vieVideoList;
    }

    /**
     * Chooses the section list by course number. Unknown numbers fall back to the same JSON as 1,
     * so sectionBeanList is never left null.
     */
    private void initSectionList(int courseid) {
        Gson gson = new Gson();
        CourseBean courseBean;
        switch (courseid) {
            case 1:
                courseBean = gson.fromJson(sfJson, CourseBean.class);
                break;
            case 2:
                courseBean = gson.fromJson(kjJson, CourseBean.class);
                break;
            case 3:
                courseBean = gson.fromJson(cwcbglJson, CourseBean.class);
                break;
            case 4:
                courseBean = gson.fromJson(gszlyfxglJson, CourseBean.class);
                break;
            case 5:
                courseBean = gson.fromJson(sjJson, CourseBean.class);
                break;
            case 6:
                courseBean = gson.fromJson(jjfJson, CourseBean.class);
                break;
            default:
                courseBean = gson.fromJson(sfJson, CourseBean.class);
                break;
        }
        sectionBeanList = courseBean.courseitem;
    }

    @Override
    public void initLayout() {
        // Registers with the application and with EventBus before the layout is set. Both are
        // undone, the latter in onDestroy.
        HRapplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_list);
    }

    @Override
    public void initView() {
        // The header layout is inflated on its own because the grid lives in the list header, not
        // in the activity layout. That is why gridView is looked up on headerView.
        headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_list_header, null);
        gridView = (GridView) headerView.findViewById(R.id.gridView);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_tips = (TextView) findViewById(R.id.textView_tips);
        textView_section = (TextView) findViewById(R.id.textView_section);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_cache = (ImageView) findViewById(R.id.imageView_cache);
        listView_video = (LoadMoreListView) findViewById(R.id.listView_video);
        listView_video.setFooterDividersEnabled(false);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        tabLayout_subject = (TabLayout) findViewById(R.id.tabLayout_subject);
        // MODE_FIXED, so both tabs share the width.
        tabLayout_subject.setTabMode(TabLayout.MODE_FIXED);
        // The first tab is added already selected, so no select callback fires for it. The
        // listener is attached only later in inEvent.
        tabLayout_subject.addTab(tabLayout_subject.newTab().setText("初级会计实务"), true);
        tabLayout_subject.addTab(tabLayout_subject.newTab().setText("经济法基础"));
    }

    @Override
    public void inEvent() {
        imageView_back.setOnClickListener(this);
        imageView_cache.setOnClickListener(this);
        textView_section.setOnClickListener(this);
        // Switching tab swaps to the prepared cj or law section list, resets the section to the
        // first entry, and reloads page 1 for courseid tab position plus one (tab 0 gives 1, tab 1
        // gives 2).
        tabLayout_subject.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        sectionBeanList = cjCourseBean.courseitem;
                        break;
                    case 1:
                        sectionBeanList = lawCourseBean.courseitem;
                        break;
                }
                sectionAdapter.setList(sectionBeanList);
                sectionAdapter.setPosition(0);
                textView_section.setText(sectionBeanList.get(0).section);
                // Recomputes the header height because the two courses have different section
                // counts, 11 and 8 entries, giving 150dp and 100dp.
                setHeaderViewHeight(sectionBeanList.size());
                mPullToRefreshView.setRefreshing(true);
                page = 1;
                // sectid and courseid are set before initRefresh builds the request from them;
                // checkAuthority then sends it.
                sectid = -1;
                courseid = tab.getPosition() + 1;
                initRefresh();
                checkAuthority();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already selected tab only scrolls to the top, without reloading.
                listView_video.setSelection(0);
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh resends the last built refresh request, so it keeps the current
                // course and section.
                page = 1;
                checkAuthority();
            }
        });
        listView_video.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {
            @Override
            public void loadMore() {
                // Nothing happens before the first refresh has filled the list. For example, with
                // rowCount 45 and pagesize 30, page 2 brings the size to 45, and the next scroll
                // shows the no-more toast.
                if (vieVideoList != null) {
                    if (vieVideoList.size() == rowCount) {
                        listView_video.onLoadComplete();
                        Toast.makeText(mContext, "亲!没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        page++;
                        initLoadMore();
                        loadMoreRequestCall.execute(loadMoreCallback);
                    }
                }
            }
        });
        listView_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the parent's adapter rather than videoListAdapter directly;
                // with a header attached, the list wraps its adapter and maps the position past
                // the header.
                VideoListBean videoListBean = (VideoListBean) parent.getAdapter().getItem(position);
                // Paid videos open only when checkAuthority last granted access; free ones
                // (isCharge 0) always open.
                if (videoListBean.isCharge != 0 && !HRapplication.videoAuthority) {
                    alertDialog = Utils.createAlertDialogBuilder(mContext,
                            R.drawable.info,
                            "温馨提示",
                            "此视频为收费视频，您需要购买才能查看！",
                            "了解详情",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The buy event carries the video type; this activity's own
                                    // subscriber also receives it and finishes.
                                    EventBus.getDefault().post(new VideoBuyEvent(videoType));
                                }
                            },
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            },
                            true).create();
                    alertDialog.show();
                } else {
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    // The player receives the tapped bean, the list position (which counts the
                    // header row when one is attached), and the whole loaded list.
                    intent.putExtra("videoListBean", videoListBean);
                    intent.putExtra("position", position);
                    intent.putExtra("vieVideoList", (Serializable) vieVideoList);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        // VideoType defaults to 0 and courseid to 1 when the intent lacks them. Only type 0 keeps
        // the header grid visible.
        Intent intent = getIntent();
        videoType = intent.getIntExtra("VideoType", 0);
        courseid = intent.getIntExtra("courseid", 1);
        if (videoType != 0) {
            gridView.setVisibility(View.GONE);
        }
        // Stored globally so other screens can read which video type is open.
        HRapplication.videoType = videoType;
        if (videoType == 0) {
            appkey = 1;
        }
        if (videoType == 2) {
            appkey = 3;
        }
        // Both tab courses are parsed up front because onTabSelected reads their section lists
        // directly.
        cjCourseBean = new Gson().fromJson(cjJson, CourseBean.class);
        lawCourseBean = new Gson().fromJson(lawJson, CourseBean.class);
        // Must run before setHeaderViewHeight and the SectionAdapter below, which read
        // sectionBeanList.
        initSectionList(courseid);
        // Built here because checkAuthority, called at the end, executes whatever refresh request
        // exists.
        initRefresh();
        textView_title.setText(getIntent().getStringExtra("title"));
        // May start with null or with the list left by an earlier instance, since the field is
        // static. The first refresh replaces it.
        videoListAdapter = new VideoListAdapter(vieVideoList, mContext);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        listView_video.addHeaderView(headerView);
        setHeaderViewHeight(sectionBeanList.size());
        listView_video.setAdapter(videoListAdapter);
        sectionAdapter = new SectionAdapter(sectionBeanList, mContext, onClickListener);
        sectionAdapter.setPosition(0);
        gridView.setAdapter(sectionAdapter);
        mPullToRefreshView.setRefreshing(true);
        checkAuthority();
    }

    /**
     * Created anew on each open in widgetClick and checked for null and showing before every
     * dismiss.
     */
    private SectionPopupWindow sectionPopupWindow;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.textView_section:
                // The section label toggles the popup: a tap while it shows closes it, otherwise a
                // new one is built and dropped below the label.
                if (sectionPopupWindow != null && sectionPopupWindow.isShowing()) {
                    sectionPopupWindow.dismiss();
                } else {
                    sectionPopupWindow = new SectionPopupWindow();
                    sectionPopupWindow.showAsDropDown(textView_section);
                }
                break;
            case R.id.imageView_back:
                // Posts the index-reload event before finishing so subscribers react while this
                // screen closes.
                EventBus.getDefault().post(new LoadIndexEvent());
                finish();
                break;
            case R.id.imageView_cache:
                startActivity(new Intent(mContext, PimaryCacheActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so their callbacks do not touch views of a destroyed
        // activity.
        if (refreshRequestCall != null) {
            refreshRequestCall.cancel();
        }
        if (loadMoreRequestCall != null) {
            loadMoreRequestCall.cancel();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (sectionPopupWindow != null && sectionPopupWindow.isShowing()) {
            sectionPopupWindow.dismiss();
        }
        // Unregistering matches the register call in initLayout; the subscriber below is then no
        // longer reached.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs synchronously on the posting thread, so this activity finishes as soon as a buy event
     * is posted, including the one posted from its own dialog.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void onVideoBuyEvent(VideoBuyEvent event) {
        finish();
    }

    /**
     * A full-screen dim popup holding a second grid bound to the shared sectionAdapter. A pick in
     * either grid therefore highlights the same cell, and the shared click listener closes the
     * popup.
     */
    class SectionPopupWindow extends PopupWindow {
        public SectionPopupWindow() {
            final View popupView = ((LayoutInflater) mContext.getSystemService(
                    mContext.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.popup_window_section, null);
            GridView gridView = (GridView) popupView.findViewById(R.id.gridView);
            gridView.setAdapter(sectionAdapter);
            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable, so the popup takes key input and the back key closes it.
            setFocusable(true);
            // semi-transparent black backdrop
            ColorDrawable dw = new ColorDrawable(0x80000000);
            this.setBackgroundDrawable(dw);

            // a tap below the section grid closes the popup
            popupView.setOnTouchListener(new View.OnTouchListener() {
                // Consumes every touch on the backdrop. The popup closes only on a finger lift
                // below the grid's bottom edge, so taps between cells do nothing.
                public boolean onTouch(View v, MotionEvent event) {
                    int bottom = popupView.findViewById(R.id.gridView).getBottom();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y > bottom) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }

        @Override
        public void showAsDropDown(View anchor) {
            // on API 24 the popup is sized to the space below the anchor
            if (Build.VERSION.SDK_INT == 24) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                // Height is screen height minus the anchor's bottom edge. For example, a
                // 1920-pixel screen with the label ending at 300 gives a 1620-pixel popup.
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
            Drawable arrow = getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_18dp);
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            textView_section.setCompoundDrawables(null, null, arrow, null);
        }

        @Override
        public void dismiss() {
            Drawable arrow = getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_18dp);
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            textView_section.setCompoundDrawables(null, null, arrow, null);
            super.dismiss();
        }
    }
}
