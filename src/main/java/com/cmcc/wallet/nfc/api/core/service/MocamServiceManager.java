/*
 * Singleton that finds an installed wallet app, binds its NFC service, opens a session and shares
 * the service, session id and callback with the card operator and requester. The flow is doVerify,
 * bindMocamService, MocamServiceConnection.onServiceConnected, then openSession, which registers
 * ResponseHandler as watcher; ResponseHandler's event 140 later stores the session id in both
 * helpers. MocamServiceConnection and ResponseHandler write the package-private fields directly.
 * setCallback should come before doVerify so that binding errors are reported, and doVerify must
 * run before openSession, which reads appContext.
 */
package com.cmcc.wallet.nfc.api.core.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.cmcc.wallet.mocam.aidl.RemoteService;
import com.cmcc.wallet.nfc.api.core.ResponseCallback;
import com.cmcc.wallet.nfc.api.core.operate.MocamRequester;
import com.cmcc.wallet.nfc.api.core.request.CardRequestImpl;
import com.cmcc.wallet.nfc.api.core.utils.AppMangerUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MocamServiceManager implements ServiceApi {
    /**
     * BIND_AUTO_CREATE starts the remote service if it is not already running.
     */
    private static final int BIND_FLAGS = Context.BIND_AUTO_CREATE;

    private static final int FLAG_NONE = 0;

    private static final int FLAG_DEFAULT = FLAG_NONE;

    private static final String EXTRA_PACKAGE_KEY = "key-Package";

    private static final String ACTION_NFC_SERVICE = "com.cmcc.wallet.intent.ACT_NFC_SERVICE";

    private static final String ACTION_NFC_SERVICE_NEW = "com.cmcc.wallet.intent.ACT_NFC_SERVICE_NEW";

    public static final String MOCAM_PACKAGE = "com.cmcc.wallet";

    private static final String CYBER_PACKAGE = "com.cyber.wallet";
    
    RemoteService service;
    
    boolean connected = false;
    
    ResponseCallback callback;
    
    private ServiceConnection connection;
    
    private boolean useNewService = false;
    
    /**
     * Filled in by ResponseHandler after authentication; -1 marks a failed attempt.
     */
    long sessionId = 0;
    
    private String secret = "12345";
    
    private String appAid = "";
    
    /**
     * Watcher registered with the service in openSession, through which session and query events
     * reach the callback.
     */
    private CallbackBase remoteCallback = new ResponseHandler(this);

    
    Context appContext;
    
    private static volatile MocamServiceManager instance;

    MocamRequester cardOperator = new MocamRequester();
    
    CardRequestImpl cardRequester = new CardRequestImpl();
    
    private MocamServiceManager() {
        
    }
    
    private void bindMocamService(Context context, String aid) {
        // A connection is created only when none exists, so later connects carry the aid from the
        // call that created it.
        if (connection == null) {
            connection = new MocamServiceConnection(this, aid);
        }
        if (connected && service != null) {
            openSession(aid);
        } else {
            Bundle bundle = new Bundle();
            Intent serviceIntent = new Intent();
            if (useNewService) {
                serviceIntent.setAction(ACTION_NFC_SERVICE_NEW);
            } else {
                serviceIntent.setAction(ACTION_NFC_SERVICE);
            }
            bundle.putString(EXTRA_PACKAGE_KEY, context.getPackageName());
            serviceIntent.putExtras(bundle);
            // The action and target package follow the choice made in doVerify: the new action
            // goes with MOCAM_PACKAGE, the old action with CYBER_PACKAGE.
            serviceIntent.setPackage(useNewService ? MOCAM_PACKAGE : CYBER_PACKAGE);
            boolean state = context.bindService(serviceIntent, connection, BIND_FLAGS);
            // A false result from bindService is reported as 10006 with event type 140 and a
            // download link in the message.
            if (!state) {
                if (callback != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("downloadUrl", "http://tsm.wallet.example/html/commons/?m=getmocam&os=Android");
                    JSONObject json = new JSONObject(map);
                    callback.onResponse(10006, "和包不支持NFC开放接口", 140, json.toString());
                }
            }
        }
    }
    
    void openSession(String aid) {
        // Hands the new service to both helpers before any request can be made.
        cardRequester.setService(service);
        cardOperator.setMocamService(service);
        try {
            JSONObject json = new JSONObject();
            json.put("appaid", aid);
            json.put("packageName", appContext.getPackageName());
            json.put("secret", secret);
            // queryId returns a request id that is used to register the watcher; the session id
            // itself arrives later through ResponseHandler's event 140.
            long request = service.queryId(json.toString());
            service.registerWatcher(request, remoteCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A dead binder triggers a full reconnect: unBindService clears connection and
            // connected, so bindMocamService takes the bindService path again.
            if (e instanceof DeadObjectException) {
                unBindService(appContext);
                bindMocamService(appContext, aid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true when the name of any installed package occurs within CYBER_PACKAGE, stopping at
     * the first match.
     */
    private static boolean isCyberWalletInstalled(Context context) {
        boolean flag = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for(PackageInfo pi : packages)  
        {  
            if(CYBER_PACKAGE.contains(pi.packageName))
            {  
                flag = true;
                break;
            }  
        }
        return flag;
    }
    
    private void setAppAid(String aid) {
        this.appAid = aid;
    }

    /**
     * 获取MocamServiceManager实例
     * @return MocamServiceManager实例
     */
    public static MocamServiceManager getInstance() {
        // Double-checked locking on a volatile field, so concurrent first calls build only one
        // instance.
        if (instance == null) {
            synchronized (MocamServiceManager.class) {
                if (instance == null) {
                    instance = new MocamServiceManager();
                }
            }
        }
        return instance;
    }   
    
    /** 
    * getCardOperator
    * @return  返回卡片操作对象
    */
    
    public final MocamRequester getCardOperator() {
        return cardOperator;
    }
    
    /** 
    * setCallback
    * @param  callback：设置响应对象
    */
    public final void setCallback(ResponseCallback callback) {
        // The operator and requester keep their own references, so a new callback must go through
        // here to reach all three.
        this.callback = callback;
        this.cardOperator.setResponseCallback(this.callback);
        this.cardRequester.setCallback(this.callback);
    }
    
   
    /** 
    * Card
    * @return  返回CardRequestImpl
    */
    
    public final CardRequestImpl getCardRequester() {
        return cardRequester;
    }
    
    @Override
    public void doVerify(Context context, String appAid) {
        appContext = context;
        boolean flag = false;
        // MOCAM_PACKAGE wins when both wallets are installed. If neither is installed and a
        // callback is set, it receives 10002 with event type 140 and the download link.
        if (AppMangerUtils.isMocamInstalled(context, MOCAM_PACKAGE) ) {
            flag = true;
            useNewService = true;
        } else if (AppMangerUtils.isMocamInstalled(context, CYBER_PACKAGE)) {
            flag = true;
            useNewService = false;
        }
        if (flag) {
            bindMocamService(appContext, appAid);
        } else if (callback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("downloadUrl", "http://tsm.wallet.example/html/commons/?m=getmocam&os=Android");
            JSONObject json = new JSONObject(map);
            callback.onResponse(10002, "和包未安装", 140, json.toString());
        }
    }

    @Override
    public void unBindService(Context context) {
        // Does nothing once the connection has been cleared, so repeated calls are harmless.
        if (connection != null) {
            // The session is unregistered only while the service is still live. unbindService
            // throws IllegalArgumentException for a connection that was never registered, and that
            // exception is caught.
            if (connected && service != null) {
                try {
                    service.unregister(sessionId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            service = null;
            cardRequester.setService((RemoteService) null);
            cardOperator.setMocamService((RemoteService) null);
            connected = false;
            connection = null;
        }
    }
}
