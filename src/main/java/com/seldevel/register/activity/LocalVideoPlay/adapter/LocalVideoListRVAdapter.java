/*
 * Binds a list of LocalVideoBean items to swipe-menu rows, each showing a name, a check icon and,
 * for items that are not local files, a download button and progress bar. The list is held by
 * reference and replaced by either setList overload. onBindViewHolder reads each bean's type,
 * selection, progress and total every time a row is bound, so callers change the beans and then
 * call a setList overload or setIsEditModel to redraw. Display names come from SPUtils.getVideoMap
 * keyed by file name; the raw file name is shown when it returns an empty string. Row taps reach
 * the OnItemClickListener through each ViewHolder, and download-button taps reach the separate
 * download listener with the row index as the button's tag.
 */
package com.seldevel.register.activity.LocalVideoPlay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.activity.LocalVideoPlay.LocalVideoBean;
import com.seldevel.register.listener.OnItemClickListener;
import com.seldevel.register.utils.SPUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class LocalVideoListRVAdapter extends SwipeMenuAdapter<LocalVideoListRVAdapter.ViewHolder>{

    private final Context mContext;
    /**
     * Held by reference, not copied; getItemCount and binding read it directly, so it must not be
     * null, and changes made to it show only after a notify call.
     */
    private List<LocalVideoBean> fileList;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private View.OnClickListener mDownloadClickListener;
    private SPUtils spUtils;
    private View.OnLongClickListener longClickListener;
    /**
     * Shared by every row: while true, every row's check icon is visible.
     */
    private boolean isEdit = false;

    public LocalVideoListRVAdapter(Context mContext,List<LocalVideoBean> fileList) {
        this.mContext = mContext;
        this.spUtils = new SPUtils(mContext);
        mInflater = LayoutInflater.from(mContext);
        this.fileList = fileList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setDownloadClickListener(View.OnClickListener downloadClickListener){
        this.mDownloadClickListener = downloadClickListener;
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.local_video_list_item, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Listeners and tags are set on every bind because holders are reused for other positions.
        // The item view's tag is the bean, so the long-click listener can read the pressed item
        // from the view.
        viewHolder.setOnItemClickListener(mOnItemClickListener);
        LocalVideoBean localVideoBean = fileList.get(i);
        viewHolder.itemView.setTag(localVideoBean);
        viewHolder.itemView.setOnLongClickListener(longClickListener);
        if(isEdit){//编辑时显示checkbox
            viewHolder.imageView_check.setVisibility(View.VISIBLE);
        }else{//否则，不显示
            viewHolder.imageView_check.setVisibility(View.GONE);
        }

        //设置check状态
        if(localVideoBean.isSelect()){
            // The icon is chosen whether or not it is visible, so it is already correct when edit
            // mode is switched on.
            viewHolder.imageView_check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.round_check_fill));
        }else{
            viewHolder.imageView_check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.round_check));
        }
        // Type 0 is a file on the device. Every other type is a remote item whose file name is the
        // last path segment of its url.
        if (localVideoBean.type == 0) { // 本地文件，不显示下载控件
            String name = spUtils.getVideoMap(localVideoBean.file.getName());
            String fileName;
            // An empty string from getVideoMap means no display name is stored for this file name,
            // so the file's own name is shown.
            if("".equals(name)) {
                fileName = localVideoBean.file.getName();
                viewHolder.textView_fileName.setText(fileName);
            }else{
                fileName = name;
                viewHolder.textView_fileName.setText(name);
            }
            viewHolder.progressBar_download.setVisibility(View.GONE);
            viewHolder.imageView_download.setVisibility(View.GONE);
        } else {
            // split drops trailing empty strings, so "a/b/c.mp4" gives "c.mp4", "a/b/" gives "b",
            // and a url with no slash is used whole.
            String [] filenames = localVideoBean.url.split("/");
            String fileName = filenames[filenames.length-1];
            String name = spUtils.getVideoMap(fileName);
            viewHolder.progressBar_download.setVisibility(View.VISIBLE);

            viewHolder.imageView_download.setVisibility(View.VISIBLE);
            // The download listener finds the row through this Integer tag. Setting it replaces
            // the holder's own click listener from its constructor, so download taps do not reach
            // the item listener.
            viewHolder.imageView_download.setTag(i);
            viewHolder.imageView_download.setOnClickListener(mDownloadClickListener);
            if("".equals(name)){
                viewHolder.textView_fileName.setText(fileName);
            }else {
                viewHolder.textView_fileName.setText(name);
            }
            // The row's own progress, whatever the reused holder showed last; the total first, so
            // the progress is not cut to an earlier, smaller one.
            viewHolder.progressBar_download.setMax(localVideoBean.getTotal());
            viewHolder.progressBar_download.setProgress(localVideoBean.getProgress());
            // These checks are independent. Type -2 hides the progress bar shown above, and -3
            // keeps it visible. Each type sets its own button icon, -2 the layout's one.
            if(localVideoBean.type == -2){
                viewHolder.progressBar_download.setVisibility(View.GONE);
            }
            if(localVideoBean.type == -1 || localVideoBean.type == -2){
                viewHolder.imageView_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_download));
            }
            if(localVideoBean.type == 1){
                viewHolder.imageView_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause));
            }
            if(localVideoBean.type == -3){
                viewHolder.imageView_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wait));
                viewHolder.progressBar_download.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setList(List<LocalVideoBean> fileList){
        //重新mlist
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    /**
     * A negative position is ignored entirely: the list is not replaced and no row is redrawn.
     */
    public void setList(List<LocalVideoBean> fileList,int position){
        if(position >= 0){
            this.fileList = fileList;
            notifyItemChanged(position);
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * 设置是否为编辑模式
     */
    public void setIsEditModel(boolean isEditModel){
        this.isEdit = isEditModel;
        // Every row is rebound so that each check icon's visibility follows the new mode.
        notifyDataSetChanged();
    }

    public boolean getIsEditModel(){
        return this.isEdit;
    }

    /**
     * Looks up the row's views once. Taps on the row, and on the download button until a bind
     * replaces that listener, are forwarded to the item listener set at bind time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,View.OnLongClickListener {
        TextView textView_fileName;
        ImageView imageView_check;
        ImageView imageView_download;
        ProgressBar progressBar_download;
        OnItemClickListener mOnItemClickListener;
        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            textView_fileName = itemView.findViewById(R.id.textView_fileName);
            imageView_check = itemView.findViewById(R.id.imageView_check);
            progressBar_download = itemView.findViewById(R.id.progressBar_download);
            imageView_download = itemView.findViewById(R.id.imageView_download);

            imageView_download.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener!=null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or rebound; it is passed on unchanged.
                mOnItemClickListener.onItemClick(v, this.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener){
            this.mOnItemClickListener = onItemClickListener;
        }

    }

}
