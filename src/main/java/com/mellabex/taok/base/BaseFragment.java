package com.mellabex.taok.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.WebInfActivity;
import com.mellabex.taok.activitys.money.CashDetailVActivity;
import com.mellabex.taok.activitys.money.PrefDetailVActivity;
import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.manager.NetWorkManager;
import com.mellabex.taok.widgets.dialog.LoadingDialog;

/**
 * [基类fragment]
 * 
 */
public abstract class BaseFragment extends Fragment{
	
    /**
     * Not read anywhere in this class.
     */
    private static final int MIN_ALIGN_ROUND     = 50;
    protected BaseApplication     mApplication;
    protected Activity        mActivity;
    protected LayoutInflater mInflater;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mScreenDesnity;
    private int mEnterAnim;
    private int mExitAnim;
    protected View mContentView;
    
    /**
     * Reads the screen metrics, detaches the content view from its old parent and,
     * when the content view's tag is true, runs the following in order:<br>
     * Initialize view --- initContentView<br>
     * Setting Listener events --- setEventListeners<br>
     * bind data -- bindData<br>
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The application instance is fetched only once; later view creations keep the stored one.
    	if(mApplication == null){
            mApplication = BaseApplication.getInstance();
        }
    	mActivity = getActivity();
    	DisplayMetrics outMetrics = new DisplayMetrics();
        // Screen size is re-read in pixels and density in dpi on every view creation.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        this.mScreenWidth = outMetrics.widthPixels;
        this.mScreenHeight = outMetrics.heightPixels;
        this.mScreenDesnity = outMetrics.densityDpi;
        
        this.mInflater = mActivity.getLayoutInflater();
        
        // mContentView must be set before this runs, or this line throws a NullPointerException. A
        // view can have only one parent, so a reused view still attached to its previous container
        // is detached first. Only the content view is removed; other children of that container stay.
        final ViewGroup parent = (ViewGroup)mContentView.getParent();
        if(parent!=null){
        	parent.removeView(mContentView);
        }
    	// The tag must hold a Boolean: a missing tag throws on unboxing. When it is false, the
    	// view is returned without running the three setup steps.
    	if ((Boolean) mContentView.getTag()) {
            initContentView();
            setEventListeners();
            bindData();
        }
		return mContentView;
	}

    protected View findView(int resid) {
        return mContentView.findViewById(resid);
    }

    protected abstract void initContentView();

    protected abstract void setEventListeners();

    /**
     * bindData
     */
    protected abstract void bindData();

	public void refresh(){
	}
	 /**
	     * 单位转换
	     * 
	     * @param mem
	     * @return
	     */
	    protected String unitMomery(long mem) {
	        // The division is done on doubles, so the fraction is kept:
	        // 1572864 bytes gives 1.5, shown as "1.5MB".
	        double tmp = mem / (1024.0 * 1024);
	        return tmp + "MB";
	    }

	    /**检查网络是否可用*/
	    protected boolean isNetWorkConnected(Context context) {
	        return NetWorkManager.isNetWorkAvailable(context);
	    }
	    
	    /**获取网络类型*/
	    protected String getNetWorkType(Context context) {
	        return NetWorkManager.getNetWorkTypeConnected(context);
	    }
	    
	    /**
	     * show dialog, creating it if needed.
	     * @param mDialog
	     */
	    protected LoadingDialog showLoadingDialog(LoadingDialog mDialog) {
	        // A new dialog is made only when null is passed. Keep the returned one, since
	        // hideLoadingDialog needs it to dismiss.
	        if (mDialog == null) {
	            mDialog = new LoadingDialog(getActivity(), "正在加载...");
	        }
	        mDialog.show();
	        return mDialog;
	    }
	    
	    /**
	     * hide dialog.
	     * @param mDialog
	     */
	    protected void hideLoadingDialog(LoadingDialog mDialog) {
	        if (mDialog != null) {
	            mDialog.dismiss();
	        }
	    }
	    
	    /**
	     * mActivity is assigned only in onCreateView, so this needs the view to have been created
	     * first.
	     */
	    public void goToActivity(Intent mIntent){
	    	mActivity.startActivity(mIntent);
	    }
	    
	    /*
	     * 跳转至广告详情
	     * linkType 广告跳转类型
	     * 1：站内链接 	2：现金券 	3：优惠券 	4：惠卡
	     * 0 :不跳转
	     */
	    public void jumpToAdDetail(Activity act, AdInfo info) {
	    	if(info!=null){
	    		Bundle bundle = new Bundle();
	    		// act must be a MainActivity, or the cast throws ClassCastException. A null info,
	    		// link type 0 or any unlisted type does nothing. Types 3 and 4 open the same
	    		// screen and differ only in the Type extra, 2 or 3.
	    		switch (info.getLinkType()) {
				case 1:
					String webUrl = info.getJumpUrl();
					bundle.putString("URL", webUrl);
					bundle.putString("TITLE",info.getTitle());
					((MainActivity)act).goToActivity(act,WebInfActivity.class, bundle);
					break;
				case 2:
					String cashId = info.getRelateId();
					bundle.putString("ID", cashId);
					((MainActivity)act).goToActivity(act,CashDetailVActivity.class, bundle);
					break;
				case 3:
					String couponId = info.getRelateId();
					bundle.putString("ID", couponId);
					bundle.putInt("Type",2);
					((MainActivity)act).goToActivity(act,PrefDetailVActivity.class, bundle);
					break;
				case 4:
					String cardId = info.getRelateId();
					bundle.putString("ID", cardId);
					bundle.putInt("Type",3);
					((MainActivity)act).goToActivity(act,PrefDetailVActivity.class, bundle);
					break;
				default:
					break;
	    		}
	    	}
	    }
}
