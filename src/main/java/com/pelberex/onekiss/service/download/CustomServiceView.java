/*
 * Shows one service as an icon tile that downloads, installs, opens or removes the matching
 * Android app, and sets its badges from a single CurrentState value. loadData splits the service
 * record into a package name, a launcher class, an APK URL and a save path in the cache directory.
 * It then creates the Downloader and picks the starting state from the package manager and the
 * saved download record. Taps move through download, pause, resume, install and open, while long
 * presses uninstall the app or delete the cached APK. Download progress arrives as messages on
 * mHandler, which add up bytes until none remain and then start the installer.
 */
package com.pelberex.onekiss.service.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.alibaba.fastjson.JSON;
import com.pelberex.onekiss.bean.ServiceBean;
import com.pelberex.onekiss.bean.ServiceRecomm;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.order.callback.CheckInstallCallBack;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.CustomNetworkImageView;

import java.io.File;

/**
 * 自定义服务view,其中包含该服务相关数据的呈现
 *
 */
public class CustomServiceView extends LinearLayout implements CheckInstallCallBack,View.OnClickListener,
                                                               View.OnLongClickListener {

    /** 服务数据实体 */
    private ServiceBean userOpenServiceBean;

    /** 应用包名 */
    private String packageName;
    /** 启动类名 */
    private String launcherClassName;
    /** 是否显示缓存图片 */
    private boolean isShowCache;

    private Context mContext;
    /** 服务图标 */
    private CustomNetworkImageView nivServicePic;
    /** 服务下载进度 */
    private ProgressBar pbDownloading;
    /** 服务卸载图标 */
    private ImageView ivUninstallIcon;
    /** 服务下载进度文字 */
    private TextView tvProgress;
    /** 下载路径 */
    private String apkUrl;

    /** 保存路径 */
    private String saveApkPath;

    /** 进度条当前进度 */
    private int mProgress;
    /** 进度条最大进度 */
    private int progressMax;
    /**
     * 当前安装状态
     */
    public CurrentState currentState=CurrentState.Nomal;

    /**
     * Nomal is the value before loadData runs. Like any state without its own branch in
     * setCurrentState, it shows only the uninstall badge, and onClick handles it in the fallback
     * branch.
     */
    public static enum CurrentState{Nomal,UnInstalled,Downloading,DownloadedAndUnInstalled,Pause,Installing,Installed}

    /**
     * Last record read from the downloader, refreshed by isExitAPKFile and continueDownload. Its
     * complete count is compared with the file size to decide whether the APK is fully downloaded.
     */
    private LoadInfo loadInfo;
    /**
     * Created lazily by initDownloader and set to null after a removal or a finished install, so
     * any path that needs it recreates it first.
     */
    private Downloader downloader;

    /** 开启线程数量 */
    private int threadcount = 4;

    /**
     * Only inflates the layout; the public ServiceRecomm constructor chains here and then binds
     * the data.
     */
    private CustomServiceView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 首页推荐服务：ServiceRecomm 与 ServiceBean 字段相同
     */
    public CustomServiceView(Context context, ServiceRecomm serviceRecomm, boolean isShowCache) {
        this(context);
        // Serializing to JSON and parsing it back copies the same-named fields of the
        // recommendation, such as APK_URL and PACKAGE_NAME, into a ServiceBean.
        loadData(JSON.parseObject(JSON.toJSONString(serviceRecomm), ServiceBean.class), isShowCache);
    }

    /**
     * Instances inflated from layout stay unbound until loadData is called, so currentState stays
     * Nomal and no downloader exists until then.
     */
    public CustomServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomServiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 设置加载数据
     *
     * @param userOpenServiceBean 服务实体
     * @param isShowCache 是否加载图片缓存,true加载缓存,false不加载缓存,
     */
    public void loadData(ServiceBean userOpenServiceBean,boolean isShowCache){
        this.userOpenServiceBean=userOpenServiceBean;
        this.isShowCache = isShowCache;
        // Must run after both fields are set, since initData reads the bean and isShowCache.
        initData();
    }

    /**
     * 初始化视图
     *
     * @param context
     */
    private void initView(Context context) {
        this.mContext =context;
        // The item layout is inflated detached and added as the single full-width child, so the
        // four widgets below come from that child.
        View view=View.inflate(context, R.layout.item_custom_service, null);
        nivServicePic =(CustomNetworkImageView)view.findViewById(R.id.ivServicePic);
        pbDownloading =(ProgressBar)view.findViewById(R.id.pbDownloading);
        ivUninstallIcon =(ImageView)view.findViewById(R.id.ivUninstallIcon);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        // Only the icon takes taps; both handlers act on currentState.
        nivServicePic.setOnClickListener(this);
        nivServicePic.setOnLongClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //与Downloader实例化时url对应
        apkUrl = userOpenServiceBean.getAPK_URL();
        // PACKAGE_NAME holds the package and the launcher class joined by '#', so
        // "com.a.b#com.a.b.Main" gives packageName com.a.b and launcherClassName com.a.b.Main. Any
        // other number of parts leaves both fields as they were, which is null on first load.
        String [] temp = null;
		if(!StringUtils.isEmptyNull(userOpenServiceBean.getPACKAGE_NAME()))
			temp = userOpenServiceBean.getPACKAGE_NAME().split("#");
		if (temp != null && temp.length == 2) {
        	packageName  = temp[0];
        	launcherClassName = temp[1];
        }
        loadServiceImage(userOpenServiceBean==null?null:userOpenServiceBean.getSERVICE_PIC());
        // The file name is the text after the last '/', so the APK is saved as cacheDir/app.apk
        // for a URL ending in app.apk. An empty URL leaves saveApkPath unset.
        String apkName = getFileName(apkUrl);
        if (apkName != null) {
            saveApkPath = mContext.getCacheDir().getAbsolutePath() + "/"
                    + apkName;
        }
        // The downloader must exist before isDownloaded runs, because isExitAPKFile reads the
        // completion record from it.
        initDownloader();
		// 初始监听状态
		if (isAppInstalled()) {
			// 判断是否已经安装了该应用
			setCurrentState(CurrentState.Installed);
		} else if (isDownloaded()) {// 判断是否已经下载了该安装文件
			// A file counts as downloaded only when it exists and its record shows all bytes
			// complete, so a partial file still leads to UnInstalled.
			setCurrentState(CurrentState.DownloadedAndUnInstalled);
		} else {
			setCurrentState(CurrentState.UnInstalled);
		}
    }

    /**
     * 加载服务图片
     *
     * @param service_pic
     */
    private void loadServiceImage(String service_pic) {
        VolleyNetworkHelper.showImageByNetworkImageView(mContext,
				service_pic, nivServicePic, R.drawable.service_logo,
				R.drawable.service_logo, isShowCache);

    }

    /**
     * 设置进度
     *
     * @param progress 当前进度
     */

	private void setProgress(int progress) {
		// 给进度控件赋值
		int p = progressMax - progress;
		// The bar shows bytes remaining, not bytes done. With progressMax 2000 and progress 500,
		// the bar is set to 1500 and the text to 25%. mHandler relies on this and treats a bar
		// value of 0 as a finished download.
		pbDownloading.setProgress(p);
		int currentProgress = (int) (progress / (float) progressMax * 100);
		setProgressText(currentProgress + "%");
		// While paused, the resume image replaces the percentage text.
		if (currentState == CurrentState.Pause) {
			tvProgress.setBackgroundResource(R.drawable.jixu);
			tvProgress.setText("");
			tvProgress.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 设置下载进度文字
     *
     * @param info 呈现信息
     */
    private void setProgressText(String info) {
        tvProgress.setText(info);
    }

    /**
     * 设置当前安装状态
     *
     * @param currentState 当前安装状态
     */
	private void setCurrentState(CurrentState currentState) {
		this.currentState = currentState;
		// Each state sets which of the bar, the uninstall badge and the progress label are
		// visible, and which background the label uses. Downloading keeps the label's current text
		// so that setProgress can fill it.
		if (currentState == CurrentState.Downloading) {
			// 正在下载
			pbDownloading.setVisibility(View.VISIBLE);
			ivUninstallIcon.setVisibility(View.VISIBLE);
			tvProgress.setBackgroundResource(R.drawable.jindu);
			tvProgress.setVisibility(View.VISIBLE);
		} else if (currentState == CurrentState.Installed) {
			// 已经安装
			pbDownloading.setVisibility(View.GONE);
			ivUninstallIcon.setVisibility(View.GONE);
			tvProgress.setVisibility(View.GONE);
		} else if (currentState == CurrentState.UnInstalled) {
			// 未安装
			pbDownloading.setVisibility(View.GONE);
			ivUninstallIcon.setVisibility(View.VISIBLE);
			tvProgress.setBackgroundResource(R.drawable.zanting);
			tvProgress.setText("");
			tvProgress.setVisibility(View.VISIBLE);
		} else if (currentState == CurrentState.Pause) {
			// 暂停下载
			pbDownloading.setVisibility(View.VISIBLE);
			ivUninstallIcon.setVisibility(View.VISIBLE);
			tvProgress.setBackgroundResource(R.drawable.jixu);
			tvProgress.setText("");
			tvProgress.setVisibility(View.VISIBLE);
		} else if (currentState == CurrentState.Installing) {
			pbDownloading.setVisibility(View.GONE);
			ivUninstallIcon.setVisibility(View.VISIBLE);
			tvProgress.setVisibility(View.GONE);
		} else if (currentState == CurrentState.DownloadedAndUnInstalled) {
			pbDownloading.setVisibility(View.GONE);
			ivUninstallIcon.setVisibility(View.VISIBLE);
			tvProgress.setVisibility(View.GONE);
		} else {
			pbDownloading.setVisibility(View.GONE);
			ivUninstallIcon.setVisibility(View.VISIBLE);
			tvProgress.setVisibility(View.GONE);
		}
	}

    /*(non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only this branch checks for an empty APK URL. It then prefers opening an installed app,
		// then installing a finished file, then downloading.
		if (currentState == CurrentState.UnInstalled) {
			if (StringUtils.isEmptyNull(apkUrl)) {
				ToastUtils.showToast(mContext, "安装包下载地址不存在", 0);
				return;
			}
			if (isAppInstalled()) {// 已经安装
				openApp();
			} else if (isDownloaded()) {// 判断是否已经下载了该安装包
				install();
			} else {
				download();
			}
		} else if (currentState == CurrentState.Downloading) {
			// A tap while downloading pauses, and a tap while paused resumes from the saved
			// record.
			pause();
		} else if (currentState == CurrentState.Pause) {
			continueDownload();
		} else {
			// The remaining states (Nomal, Installed, Installing, DownloadedAndUnInstalled)
			// re-check the real app and file state rather than trusting currentState, since
			// installs and removals happen outside this view.
			if (isAppInstalled()) {
				openApp();
			} else if (isDownloaded()) {// 判断是否已经下载了该安装包
				install();
			} else {
				download();
			}
		}
	}

    public boolean isDownloading(){
    	return currentState == CurrentState.Downloading ? true:false;
    }
    /**
     * 判断APk安装包是否已下载
     */
    private boolean isDownloaded() {
        boolean result = false;
        // Delegates to isExitAPKFile, which also refreshes loadInfo from the downloader.
        if (isExitAPKFile(saveApkPath))
            result = true;
        return result;
    }

    /**
     * 判断应用是否已经安装,如果已经安装则返回true,否则返回false,如果参数有一个无效(空)的话
     * 则返回false
     *
     * @return
     */
	public boolean isAppInstalled() {
		boolean installed = false;
		// Without a parsed package name the result is always false.
		if (StringUtils.isEmptyNull(packageName))
			return installed;
		try {
			// getApplicationInfo throws NameNotFoundException when no package of that name is
			// installed, and that is how absence is detected.
			mContext.getPackageManager().getApplicationInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

    @Override
    public boolean onLongClick(View v) {
        // 该APP已经安装完成
        if (isAppInstalled()) {
            // An installed app is handed to the system uninstall screen; the resulting state
            // change comes later through checkIsInstalled.
            unInstalling();
        } else {
            // Otherwise the user must confirm before unInstall deletes the download record and the
            // cached APK.
            MyDialog.showCustomDialog(mContext,"OneKiss提示", "删除此服务的本地缓存文件？", "取消", "删除", true, true,new MyDialog.DialogBtnCallBack(){

                @Override
                public void confirmCallBack() {
                    unInstall();
                    ToastUtils.showToast(mContext,"删除成功", Toast.LENGTH_SHORT);
                }

                @Override
                public void cancelCallBack() {

                }

            });
        }
        // Returning true consumes the long press, so onClick does not also fire.
        return true;
    }

    /**
     * 开始下载
     */
    private void downloading(LoadInfo loadInfo) {
        // Used both for a fresh start and for a resume. The record's complete count becomes the
        // starting mProgress, so the handler's increments add on top of it.
        setCurrentState(CurrentState.Downloading);
        progressMax = loadInfo.getFileSize();
        mProgress = loadInfo.getComplete();
        pbDownloading.setMax(progressMax);
        setProgress(mProgress);
        // A record that is already complete goes straight to installing.
        if(loadInfo.getComplete()==loadInfo.getFileSize()){
            install();
        }
    }

    /**
     * 开始下载
     */
    private void download() {
        continueDownload();
    }

    /**
     * 继续下载
     */
    private void continueDownload() {
        if (downloader != null) {
            // 获取下载信息
            loadInfo = downloader.getDownloaderInfors();
            // A null record resets the view to UnInstalled and removes its cached file and record.
            if (loadInfo != null) {
                setCurrentState(CurrentState.Downloading);
                // 调用方法开始下载
                downloading(loadInfo);
                downloader.download();
            } else {
                ToastUtils.showToast(mContext, "服务器返回参数值错误",
                        Toast.LENGTH_SHORT);
                unInstall();
            }
        } else {
            // initDownloader always creates a downloader when none exists, so this recursion goes
            // only one level deeper.
            initDownloader();
            continueDownload();
        }
    }
    /**
     *
     * 根据下载信息初始化下载器
     *
     */
	private void initDownloader() {
		// An existing downloader is kept. A new one takes the current URL, the save path, 4
		// threads and mHandler for progress messages.
		if (downloader == null) {
			downloader = new Downloader(apkUrl, saveApkPath, threadcount,
					mContext, mHandler);
		}
	}

    /**
     * 取消安装
     */
    private void unInstall() {
        // Clears the stored download record and resets the downloader before dropping it, then
        // deletes any partial or full APK. It then builds a fresh downloader so the next tap can
        // start over.
        setCurrentState(CurrentState.UnInstalled);
        if (downloader != null) {
        	downloader.delete(apkUrl);
        	downloader.reset();
        	downloader = null;
        }
        delFileIfExists(saveApkPath);
        // 重新实例化下载器
        initDownloader();
    }

    /**
     * 安装结束后恢复的初始状态为不做下载信息缓存
     */
    private void downloadover() {
        // Same cleanup as unInstall, but it keeps the APK file and leaves downloader null;
        // continueDownload recreates it when needed.
        if (downloader != null) {
        	downloader.delete(apkUrl);
        	downloader.reset();
        	downloader = null;
        }
    }

    /**
     * 开始安装
     */
    private void install() {
        installing();
    }

    /**
     * 安装中...
     */
    private void installing(){
        // The view stays Installing until checkIsInstalled reports the outcome.
        setCurrentState(CurrentState.Installing);
        // The APK sits in the app's private cache directory. Mode 644 makes it readable to the
        // system package installer, which runs as a separate app.
        CommonUtils.chmod("644", saveApkPath);
        Intent intent = new Intent();
        // NEW_TASK is required because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        File file = new File(saveApkPath);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * 打开应用
     */
    private void openApp() {
        /** 安装结束后恢复的初始状态为不做下载信息缓存*/
        downloadover();
        // The download record is cleared first. The app is opened only when isChecked passes, but
        // the view is marked Installed and the APK deleted either way.
        if(isChecked()){
            this.open();
        }
        installed();
    }

    /**
     * 校验服务状态是否正常
     *
     * @return
     */
    private boolean isChecked(){
        boolean flag=true;
    	// Any SERVICE_STATE other than 1 blocks opening. It shows the ABNORMAL_PROMPT from the
    	// record, or a default maintenance message when that prompt is empty.
    	if (userOpenServiceBean.getSERVICE_STATE() != 1) {
            flag = false;
            if (!StringUtils.isEmptyNull(userOpenServiceBean.getABNORMAL_PROMPT()))
                ToastUtils.showToast(mContext, userOpenServiceBean.getABNORMAL_PROMPT(),Toast.LENGTH_LONG);
            else
                ToastUtils.showToast(mContext, "系统维护中，请稍后再试",Toast.LENGTH_LONG);
        }
        return flag;
    }

    /**
     * 打开APP
     */
    private void open() {
        String token = SharePreferenceManager.instance().getToken(mContext);
        String userId = SharePreferenceManager.instance().getUserId(mContext);
        String account = SharePreferenceManager.instance().getAccount(mContext);
        String simNo = SharePreferenceManager.instance().getSIMNo(mContext);
        // Without a stored token, the login screen is started with is_skip set instead of the
        // service app.
        if (StringUtils.isEmptyNull(token)) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClassName(mContext,
                    "com.pelberex.onekiss.activity.LoginActivity");
            intent.putExtra("is_skip", true);
            mContext.startActivity(intent);
        } else {
            if (!StringUtils.isEmptyNull(launcherClassName)) {

                // The target app is started by explicit package and launcher class. The session
                // token, user id, account, SIM number, service type and start source are passed as
                // extras.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                ComponentName cn = new ComponentName(packageName,
                        launcherClassName);
                intent.setComponent(cn);
                intent.putExtra("SERVICCE_TYPE", userOpenServiceBean
                        .getSERVICE_TYPE() + "");
                String source = SharePreferenceManager.instance()
                        .getPlatformStartRource(mContext);
                intent.putExtra("SOURCE", source);
                intent.putExtra("TOKEN", token);
                intent.putExtra("isPlat", true);
                intent.putExtra("USERID", userId);
                intent.putExtra("ACCOUNT", account);
                intent.putExtra("SIMNO", simNo);
                mContext.startActivity(intent);
            } else {
                ToastUtils.showToast(mContext,  "启动类名不存在，请在后台进行配置。",
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 服务状态为暂停
     */
    private void pause() {
        // Without a downloader there is nothing to pause, and the state is left unchanged.
        if(downloader!=null){
            setCurrentState(CurrentState.Pause);
        	downloader.pause();
        }
    }

    /**
     * 卸载已安装的应用
     */
    private void unInstalling() {
        if (isAppInstalled()) {
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            mContext.startActivity(intent);
        }
    }

    /**
     * 结束下载状态为已安装,并删除安装包
     */
    private void installed() {
        setCurrentState(CurrentState.Installed);
        delFileIfExists(saveApkPath);
    }

    /**
     * 检测安装状态
     */
    @Override
    public void checkIsInstalled() {
        // Called through CheckInstallCallBack after an install or removal. It sets the badge to
        // Installed or UnInstalled from the package manager alone.
        if (isAppInstalled()) {
            System.out.println("安装回调：" + packageName);
            setCurrentState(CurrentState.Installed);
        } else {
            System.out.println("卸载回调：" + packageName);
            setCurrentState(CurrentState.UnInstalled);
        }
    }

    /**
     * 判断APK文件是否存在,并且是否可以安装,即下载是否completed.
     *
     * @return true代表存在可安装,false代表不存在或无法安装.
     */
	public boolean isExitAPKFile(String savePath) {
		boolean result = false;
		if (StringUtils.isEmptyNull(savePath)) {
			return result;
		}
		File file = new File(savePath);
		// Refreshes loadInfo as a side effect. The file counts only when its record shows
		// completion: fileSize 1000 with complete 1000 returns true, while complete 600 returns
		// false.
		if (downloader != null) {
			loadInfo = downloader.getDownloaderInfors();
		}
		if (file.exists() && loadInfo != null
				&& loadInfo.getComplete() == loadInfo.getFileSize()) {
			result = true;
		}
		return result;
	}

    /**
     * 根据url拿到文件名
     *
     * @param url
     * @return
     */
    private String getFileName(String url) {
        if (StringUtils.isEmptyNull(url)) {
            return null;
        } else {
            return url.substring(url.lastIndexOf("/") + 1, url.length());
        }
    }

    private void delFileIfExists(String savePath) {
        // 下载地址为空时没有保存路径
        if (savePath == null) {
            return;
        }
        File file = new File(savePath);
        if (file.exists()) {
            // The boolean result of delete is ignored.
            file.delete();
        }
    }


	/**
     * 安装apk文件
     *
     * @param context
     * @param fileName
     */
    public static void installApk(Context context, String fileName) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike installing, this builds the URI from the raw path string and changes no file
        // permission.
        intent.setDataAndType(Uri.parse("file://" + fileName),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 卸载apk程序
     *
     * @param context
     * @param packageName
     *            要卸载的apk在系统内的包名
     */
    public static void uninstallApk(Context context, String packageName) {
        // Opens the system uninstall confirmation for the given package without checking first
        // that it is installed.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        context.startActivity(intent);
    }

    /**
     * Created as a field initializer, which runs after the superclass constructor and before
     * initView, so it exists before initDownloader passes it to the Downloader. With no Looper
     * argument, it binds to the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 carries in arg1 the bytes finished since the last message, and they
                // are added to mProgress. With progressMax 2000 and mProgress 1800, an arg1 of 200
                // drives the bar to 0 and starts install.
                case 1:
                    String h = (String) msg.obj;
                    int comple = msg.arg1;
                    if (pbDownloading != null) {
                        mProgress += comple;
                        setProgress(mProgress);
                        if (pbDownloading.getProgress() == 0) {
                            install();
                        }
                    }
                    break;
            }
        }
    };

}
