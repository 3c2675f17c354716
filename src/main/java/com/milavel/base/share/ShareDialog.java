/*
 * Shows a bottom sheet of share targets in a five-column grid and fills a Share object through
 * chained setter methods before any target is tapped. A tap is dispatched by its grid position:
 * WeChat chat, WeChat moments or QQ through OpenBuilder, or the refresh callback of an
 * OnShareClickListener. While a third-party share runs, a loading tip is shown; cancelling or
 * dismissing the sheet hides it. The share result is stored in mSuccess, and alert() reports it
 * once. The static saveShare writes a bitmap as a JPEG into the public Pictures folder and asks
 * the media scanner to index it.
 */
package com.milavel.base.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.milavel.base.R;
import com.milavel.base.basic.BaseRecyclerAdapter;
import com.milavel.base.utils.AppOperator;
import com.milavel.base.utils.StreamUtil;
import com.milavel.base.view.BottomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 分享对话框
 */
public class ShareDialog extends BottomDialog implements OpenBuilder.Callback,
        DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {

    /**
     * Loading tip created lazily by showWaitDialog. hideWaitDialog dismisses it and clears the
     * reference, so the next share builds a new one. hideProgressDialog only dismisses it and
     * keeps the reference.
     */
    private QMUITipDialog mDialog;
    private Activity      mActivity;
    private Share         mShare;
    /**
     * Set through the OpenBuilder.Callback onSuccess or by the QQ onComplete handler; alert()
     * reads it and then clears it.
     */
    private boolean       mSuccess = false;
    /**
     * getAdapterData reads this while the constructor runs, so with the default true the
     * one-argument constructor always adds the refresh cell.
     */
    private boolean showRefresh=true;
    public ShareDialog(Activity context) {
        super(context, true);
        mActivity = context;
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_main, null, false);
        RecyclerView mainView = (RecyclerView) rootView.findViewById(R.id.share_recycler);
        ShareActionAdapter adapter = new ShareActionAdapter(context);
        adapter.addAll(getAdapterData());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long itemId) {
                // The adapter position is passed on as is, so the order of the list built in
                // getAdapterData decides which case in onItemClick a cell triggers.
                ShareDialog.this.onItemClick(position, adapter.getItem(position));
            }
        });
        mainView.setAdapter(adapter);
        mainView.setItemAnimator(new DefaultItemAnimator());
        // With at most four items in five columns, every item fits on one row and one slot stays
        // empty.
        mainView.setLayoutManager(new GridLayoutManager(getContext(), 5));

        setContentView(rootView);

        // Both listeners close the loading tip, so it cannot stay on screen after the sheet is
        // closed.
        setOnCancelListener(this);
        setOnDismissListener(this);

        // Only the app name and an empty description are preset; the chained setters below fill in
        // the rest.
        mShare = new Share();
        mShare.setAppName("示例应用");
        mShare.setDescription("");
    }

    /**
     * True when the constructor receives a null or empty url, because TextUtils.isEmpty treats
     * both the same way.
     */
    private boolean isOnlyBitmap;

    public ShareDialog(Activity context,String url,OnShareClickListener shareClickListener,boolean showRefresh) {
        // The delegated constructor has already built the grid with showRefresh still true. The
        // grid is built again below, after the fields are assigned, so the passed flag takes
        // effect. For example, showRefresh false gives three cells instead of four.
        this(context);
        this.mActivity=context;
        this.mShareListener=shareClickListener;
        this.showRefresh=showRefresh;
        if(TextUtils.isEmpty(url)){
            isOnlyBitmap=true;
        }
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_main, null, false);
        RecyclerView mainView = (RecyclerView) rootView.findViewById(R.id.share_recycler);
        ShareActionAdapter adapter = new ShareActionAdapter(context);
        adapter.addAll(getAdapterData());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long itemId) {
                ShareDialog.this.onItemClick(position, adapter.getItem(position));
            }
        });
        mainView.setAdapter(adapter);
        mainView.setItemAnimator(new DefaultItemAnimator());
        mainView.setLayoutManager(new GridLayoutManager(getContext(), 5));

        setContentView(rootView);

        setOnCancelListener(this);
        setOnDismissListener(this);

        // Replaces the Share made by this(context); unlike that one, no description is preset
        // here.
        mShare = new Share();
        mShare.setAppName("示例应用");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        hideWaitDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        hideWaitDialog();
    }

    /* --------------- 数据适配器 --------------- */

    private static class ShareItem {
        ShareItem(int iconId, int nameId) {
            this.iconId = iconId;
            this.nameId = nameId;
        }

        int iconId;
        int nameId;
    }

    /**
     * The position matters: index 0 is WeChat chat, 1 is moments, 2 is QQ and 3 is refresh,
     * matching the cases in onItemClick.
     */
    private List<ShareItem> getAdapterData() {
        List<ShareItem> list = new ArrayList<>();
        list.add(new ShareItem(R.mipmap.ic_login_3party_wechat, R.string.platform_wechat));
        list.add(new ShareItem(R.mipmap.ic_action_moments, R.string.platform_wechat_circle));
        list.add(new ShareItem(R.mipmap.ic_login_3party_qq, R.string.platform_qq));
        if (showRefresh){
            list.add(new ShareItem(R.mipmap.ic_action_refresh, R.string.platform_refresh));
        }
        return list;
    }

    static class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvIcon;
        TextView  mTvName;

        public ShareViewHolder(View itemView) {
            super(itemView);

            this.mIvIcon = (ImageView) itemView.findViewById(R.id.share_icon);
            this.mTvName = (TextView) itemView.findViewById(R.id.share_name);
        }
    }

    private class ShareActionAdapter extends BaseRecyclerAdapter<ShareItem> {

        ShareActionAdapter(Context context) {
            super(context, 0);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
            // The cell is inflated against the RecyclerView parent so its layout params resolve,
            // but with attach set to false, because RecyclerView adds the view itself.
            return new ShareViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.dialog_share_item, parent, false));
        }

        @Override
        protected void onBindDefaultViewHolder(RecyclerView.ViewHolder holder, ShareItem model, int position) {
            ShareViewHolder viewHolder = (ShareViewHolder) holder;
            viewHolder.mIvIcon.setImageResource(model.iconId);
            viewHolder.mTvName.setText(model.nameId);
        }
    }

    /* --------------- 数据适配器 --------------- */

    public ShareDialog with() {
        // The app icon is always overwritten. The bitmap resource is filled only while it is still
        // 0, so a value given through bitmapResID wins whether it was set before or after this
        // call.
        mShare.setAppShareIcon(R.mipmap.ic_launcher_512);
        if (mShare.getBitmapResID() == 0) {
            mShare.setBitmapResID(R.mipmap.ic_launcher_512);
        }
        return this;
    }

    public ShareDialog title(String title) {
        mShare.setTitle(title);
        return this;
    }
    public ShareDialog showRefresh(boolean show) {
        // Only stores the flag on the Share. Whether the grid has a refresh cell was already
        // decided by the constructor.
        mShare.setShowRefresh(show);
        return this;
    }

    public ShareDialog summary(String summary) {
        mShare.setSummary(summary);
        return this;
    }

    /**
     * Copies the same text into summary and description. Calling summary or description afterwards
     * overrides just that field.
     */
    public ShareDialog content(String content) {
        mShare.setContent(content);
        summary(content);
        description(content);
        return this;
    }

    public ShareDialog description(String description) {
        mShare.setDescription(description);
        return this;
    }

    public ShareDialog url(String url) {
        mShare.setUrl(url);
        return this;
    }

    public ShareDialog bitmapResID(int bitmapResID) {
        mShare.setBitmapResID(bitmapResID);
        return this;
    }

    public ShareDialog bitmap(Bitmap bitmap) {
        mShare.setThumbBitmap(bitmap);
        return this;
    }

    public ShareDialog imageUrl(String imageUrl) {
        mShare.setImageUrl(imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // mShare's thumbnail changes only when the Glide load, scaled to 100x100, completes.
            // If the load is interrupted or fails, the stack trace is printed and the thumbnail
            // set earlier stays in place.
            AppOperator.runOnThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Glide
                                .with(getContext())
                                .asBitmap()
                                .load(imageUrl)
                                .submit(100, 100)
                                .get();
                        mShare.setThumbBitmap(bitmap);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return this;
    }

    public Share getShare() {
        return mShare;
    }

    @Override
    public void onSuccess(boolean success) {
        mSuccess = success;
    }

    @Override
    public void onFailed() {
    }

    /**
     * 分享成功后提示
     */
    public void alert() {
        // The message is shown at most once per success, because the flag is reset right after.
        if (mSuccess) {
            Toast.makeText(getContext(), "分享成功!", Toast.LENGTH_SHORT).show();
        }
        mSuccess = false;
    }

    /**
     * 分享监听
     *
     */
    public void onItemClick(int position, ShareItem item) {
        // Cases 0–2 show the loading tip before handing off to OpenBuilder, and this dialog is
        // passed as the result callback. Case 3 only forwards to the listener.
        switch (position) {
            case 0: {
                Share share = getShare();
                showWaitDialog(R.string.login_wechat_hint);
                OpenBuilder.with(mActivity)
                        .useWechat("YOUR_WECHAT_APP_ID")
                        .shareSession(share, this);
            }
            break;
            case 1: {
                Share share = getShare();
                showWaitDialog(R.string.login_wechat_hint);
                OpenBuilder.with(mActivity)
                        .useWechat("YOUR_WECHAT_APP_ID")
                        .shareTimeLine(share, this);
            }
            break;
            case 2: {
                Share share = getShare();
                showWaitDialog(R.string.login_tencent_hint);
                OpenBuilder.with(mActivity)
                        .useTencent("YOUR_QQ_APP_ID")
                        .share(share, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                hideWaitDialog();
                                mSuccess=true;
                                Toast.makeText(getContext(), "分享成功!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(UiError uiError) {
                                hideWaitDialog();
                                Toast.makeText(getContext(), R.string.share_hint, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                hideWaitDialog();
                            }
                        }, this);
            }
            break;
            case 3:{
                // The listener is null unless it came from the four-argument constructor or
                // setmShareListener, and in that case the click does nothing.
                if (mShareListener!=null){
                    mShareListener.onRefresh();
                }
            }
            break;
            case 4: {
                if (mShareListener!=null){
                    mShareListener.onReport();
                }
            }
            break;
        }
    }


    /**
     * 保存图片
     *
     */
    public static void saveShare(Activity activity, Bitmap bitmap) {
        FileOutputStream fos = null;
        String path = null;
        try {
            // The folder is created on first use. mkdirs' return value is ignored, so if creation
            // fails, the FileOutputStream constructor throws and the catch below handles it.
            String baseFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "示例相册" + "/";
            File baseFile = new File(baseFilePath);
            if (!baseFile.exists()) {
                baseFile.mkdirs();
            }
            // Each file is named after the current time in milliseconds, for example <millis>.jpg,
            // so repeated saves do not overwrite each other.
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "示例相册" + "/" + System.currentTimeMillis() + ".jpg";
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A null path skips the broadcast and the success toast after the try block.
            path = null;
        } finally {
            // The bitmap is recycled whether the save worked or not, so the caller must not draw
            // it afterwards.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            StreamUtil.close(fos);
        }
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.fromFile(new File(path));
            // The scan broadcast makes the new file show up in gallery apps.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            Toast.makeText(activity, "保存成功!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 隐藏等待Dialog
     */
    private void hideWaitDialog() {
        // The null check makes repeated calls harmless, for example when onCancel and then
        // onDismiss both fire.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void showWaitDialog(int resID) {
        // An existing tip is reused with its first text. For example,
        // showWaitDialog(login_wechat_hint) followed by showWaitDialog(login_tencent_hint), with
        // no hide in between, still shows the WeChat text.
        if (mDialog == null) {
            mDialog =
                    new QMUITipDialog.Builder(mActivity)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(mActivity.getString(resID))
                            .create();
        }
        mDialog.show();
    }

    public void cancelLoading() {
        // Does nothing when the sheet is not showing. cancel() runs onCancel, which hides the
        // loading tip.
        if (isShowing()){
            cancel();
            dismiss();
        }
    }

    public void setmShareListener(OnShareClickListener mShareListener) {
        this.mShareListener = mShareListener;
    }

    public interface OnShareClickListener{
        void onRefresh();
        void onReport();
    }

    private OnShareClickListener mShareListener;

    public void hideProgressDialog() {
        // The reference is kept, so the next showWaitDialog shows the same instance again instead
        // of building a new one.
        if (mDialog==null){
            return;
        }
        mDialog.dismiss();
    }

    /**
     *调用系统的分享
     */
    private void shareSystemImage(String imagePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // getUriForFile throws IllegalArgumentException if this authority is not a FileProvider
        // declared by the app, or if the file lies outside the paths that provider is configured
        // for.
        Uri uri = FileProvider.getUriForFile(mActivity,"com.milavel.common.provider",new File(imagePath));
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        mActivity.startActivity(Intent.createChooser(shareIntent, "分享图片"));

    }

    private void showSystemShareOption(String title,String content) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"分享：" + title);
        // The title and content are joined with one space; for example, title "A" and content "B"
        // give "A B". The subject line gets a prefix.
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + " " + content);

        Intent shareIntent = Intent.createChooser(sendIntent, "选择分享");
        // Started from the dialog's context rather than mActivity; the chooser lets the user pick
        // any app that accepts plain text.
        getContext().startActivity(shareIntent);
    }
}
