/*
 * Collects a user's name, document type, document number and front and back document photos, then
 * submits them as a multipart upload for verification. A tapped image view sets pic_which,
 * showPickPicDialog opens the gallery or camera, and onActivityResult crops the image and stores
 * its file path in pic_url_1 or pic_url_2. A PersonInfoItem passed in the intent pre-fills the
 * form, and an auth state of 2 or 3 locks it read-only. Leaving through the back button, or after
 * a successful submit, returns the item under PersonInfoActivity.REQUEST_AUTH. A successful submit
 * first marks the item with auth type 2.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.uitl.BitmapTool;
import com.common.uitl.ImageUtils;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.PersonInfoItem;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.util.ChooseIDTypeDialog;
import com.pelberex.onekiss.util.G4Utils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Title :AuthCenterActivity
 * @Package : com.pelberex.onekiss.activity
 * @Description : 认证中心
 */
public class AuthCenterActivity extends OneKissBaseActivity implements View.OnClickListener{
	private LinearLayout layoutIdType;
	private TextView tv_IdType;
	private EditText etName;
	private EditText etIdCard;
	private ImageView ivCardPositive;
	private ImageView ivCardReverse;
	private Button btn_submit;
	
	private String pic_url_1;// 临时存放的第一张上传图片的url
	private String pic_url_2;// 临时存放的第二张图片的url
	private int auth_state;//认证状态
	/**
	 * Stays 0 until an image view is tapped; a crop result arriving while it is 0 fills neither
	 * photo slot.
	 */
	private int pic_which = 0;// 第几张图片,1,2
	
	/**
	 * Null when the launching intent carried no item; then nothing is pre-filled and the returned
	 * result has no item.
	 */
	private PersonInfoItem personInfoItem;
	/**
	 * Re-read from the "is_skip" extra in onCreate, onStart and onRestart, defaulting to false.
	 */
	private boolean isSkip = false;
	/**
	 * Sent as paperType. The default "0" matches the resident ID label shown at start and selects
	 * the ID-number check in authSubmit.
	 */
	private String chooseIdCode = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		initView();
		initTitleBar();
		isSkip = getIntent().getBooleanExtra("is_skip", false);
	}
	
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG,"onStart");
		isSkip = getIntent().getBooleanExtra("is_skip", false);
	};
	
	protected void onStart() {
		super.onStart();
		Log.d(TAG,"onStart");
		isSkip = getIntent().getBooleanExtra("is_skip", false);
	};

	TitleBuilder titleBuilder;
	private void initTitleBar() {
		titleBuilder = new TitleBuilder(this).setLeftImage(R.drawable.iv_back)
				.setTitleText(getString(R.string.text_auth))
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns the item as it currently stands, unchanged if nothing was
						// submitted, by reusing the launching intent as the result.
						Intent intent = getIntent();
						intent.putExtra(PersonInfoActivity.REQUEST_AUTH, personInfoItem);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

	@Override
	public void initView() {
		etName = (EditText)findViewById(R.id.etName);
		etIdCard = (EditText)findViewById(R.id.etIdCard);
		layoutIdType = (LinearLayout)findViewById(R.id.layoutIdType);
		layoutIdType.setOnClickListener(this);
		tv_IdType = (TextView)findViewById(R.id.tv_IdType);
		tv_IdType.setText("居民身份证");
		
		ivCardPositive = (ImageView)findViewById(R.id.ivCardPositive);
		ivCardPositive.setOnClickListener(this);
		ivCardReverse = (ImageView)findViewById(R.id.ivCardReverse);
		ivCardReverse.setOnClickListener(this);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		// Pre-fills only non-empty name and document number fields, so blank server values leave
		// the inputs empty.
		personInfoItem = (PersonInfoItem)getIntent().getSerializableExtra(PersonInfoActivity.REQUEST_AUTH);
		if(personInfoItem != null){
			updateViewContent();
			if(!StringUtils.isEmptyNull(personInfoItem.getUSER_NAME())){
				etName.setText(personInfoItem.getUSER_NAME());
			}
			if(!StringUtils.isEmptyNull(personInfoItem.getPAPER_NO())){
				etIdCard.setText(personInfoItem.getPAPER_NO());
			}
			auth_state = personInfoItem.getAUTH_TYPE();
			// States 2 and 3 show the stored photos and disable every input and the submit button;
			// a successful submit moves the item to state 2.
			if(auth_state == 2 || auth_state == 3){
				if(personInfoItem.getPAPER_FRONTAGE_PIC() != null){
					VolleyNetworkHelper.loadImageByVolley(this, personInfoItem.getPAPER_FRONTAGE_PIC(),ivCardPositive,-1,-1,false);
				}
				if(personInfoItem.getPAPER_BACK_PIC() != null){
					VolleyNetworkHelper.loadImageByVolley(this, personInfoItem.getPAPER_BACK_PIC(),ivCardReverse,-1,-1,false);
				}
				etName.setEnabled(false);
				etIdCard.setEnabled(false);
				ivCardPositive.setEnabled(false);
				ivCardReverse.setEnabled(false);
				btn_submit.setEnabled(false);
				btn_submit.setBackgroundResource(R.drawable.btn_selector_grey);
			}
		}
	}

	private void updateViewContent(){
		String idCardType = "";
		// A positive code maps to a label and becomes chooseIdCode; for example 5 shows the
		// travel-permit label and sets "5". A code of 0 or below shows the generic ID label and
		// keeps "0". A code above 7 shows an empty label but is still kept as the code.
		if(personInfoItem.getPAPER_TYPE() > 0){
			switch (personInfoItem.getPAPER_TYPE()) {
				case 0:
					idCardType = "身份证";
					break;
				case 1:
					idCardType = "护照";
					break;
				case 2:
					idCardType = "军官证";
					break;
				case 3:
					idCardType = "士兵证";
					break;
				case 4:
					idCardType = "武警身份证";
					break;
				case 5:
					idCardType = "港澳台通行证";
					break;
				case 6:
					idCardType = "台胞证";
					break;
				case 7:
					idCardType = "驾驶证";
					break;
				default:
					break;
			}
			tv_IdType.setText(idCardType);
			chooseIdCode = String.valueOf(personInfoItem.getPAPER_TYPE());
		}else{
			tv_IdType.setText("身份证");
		}
	}

	@Override
	public Activity getCurrentActivity() {
		return null;
	}
	
	private void authSubmit(){
		// Input is trimmed first, so a name or number made only of spaces is rejected as empty.
		final String name = etName.getText().toString().trim();
		if(StringUtils.isEmptyNull(name)){
			ToastUtils.showToast(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT);
			return;
		}
		final String idCard = etIdCard.getText().toString().trim();
		if(StringUtils.isEmptyNull(idCard)){
			ToastUtils.showToast(getApplicationContext(), "请输入证件号码", Toast.LENGTH_SHORT);
			return;
		}
		
		// Both photos must be picked and cropped on this screen. Images loaded from the server for
		// an existing item do not fill these paths.
		if(StringUtils.isEmptyNull(pic_url_1)){
			ToastUtils.showToast(getApplicationContext(), "身份证正面照片不能为空", Toast.LENGTH_SHORT);
			return;
		}
		if(StringUtils.isEmptyNull(pic_url_2)){
			ToastUtils.showToast(getApplicationContext(), "身份证反面照片不能为空", Toast.LENGTH_SHORT);
			return;
		}
		
		// For code "0", the number must pass G4Utils.getFixedPersonIDCode. An exception or an
		// empty result both count as invalid.
		if(chooseIdCode.equals("0")){
			String shenfenzheng = null;
			try {
				shenfenzheng = G4Utils.getFixedPersonIDCode(idCard);
			} catch (Exception e) {
				shenfenzheng = null;
			}
			if(StringUtils.isEmptyNull(shenfenzheng)){
				ToastUtils.showToast(getApplicationContext(), "请输入正确的证件号", Toast.LENGTH_SHORT);
				return;
			}
		}else if(chooseIdCode.equals("5")){
			if(idCard.length() != 9){
				ToastUtils.showToast(getApplicationContext(), "请输入正确的证件号", Toast.LENGTH_SHORT);
				return;
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		// The user id and token come from the stored preferences and identify the caller to the
		// server.
		params.put("userId", SharePreferenceManager.instance().getUserId(this));
		params.put("token", SharePreferenceManager.instance().getToken(this));
		params.put("paperType", chooseIdCode);
		params.put("userName", name);
		params.put("paperNo", idCard);
		
		// The two photo files are sent under fixed part names, front first and back second.
		Map<String, File> files = new HashMap<String, File>();
		files.put("paperFrontagePic", new File(pic_url_1));
		files.put("paperBackPic", new File(pic_url_2));
		VolleyNetworkHelper.addPutUploadFileRequest(this, ServiceUrlConstant.AUTH, files, params,
				"正在提交认证，请稍候...", null,new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						ToastUtils.showToast(getApplicationContext(), "认证信息已提交", Toast.LENGTH_SHORT);
						Intent intent = getIntent();
						// Updates the local copy to auth type 2 so the caller sees the pending
						// state. The photo fields of the item are not updated.
						if(personInfoItem != null){
							personInfoItem.setPAPER_NO(idCard);
							personInfoItem.setUSER_NAME(name);
							personInfoItem.setAUTH_TYPE(2);
							intent.putExtra(PersonInfoActivity.REQUEST_AUTH, personInfoItem);
						}
						setResult(RESULT_OK, intent);
						finish();
					}
					
					// Network, logout and server errors do nothing here, so the screen stays open
					// with its input intact.
					@Override
					public void NetErrorResponse() {
						
					}
					
					@Override
					public void LogoutResponse() {
						
					}
					
					@Override
					public void ErrorResponse(String code, String msg) {
						
					}
				}, true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutIdType:
			ChooseIDTypeDialog dialog = new ChooseIDTypeDialog(this);
			dialog.show();
			// The chosen type updates both the visible label and the code used for validation and
			// upload.
			dialog.setOnIdCardClickListener(new ChooseIDTypeDialog.OnIdCardClickCListener() {
				@Override
				public void onClick(String selIdCardType,String selIdCardCode) {
					tv_IdType.setText(selIdCardType);
					chooseIdCode = selIdCardCode;
				}
			});
			break;
		case R.id.ivCardPositive:
			// pic_which is set before the picker opens, so the later crop result lands in the
			// matching slot.
			pic_which = 1;
			showPickPicDialog();
			break;
		case R.id.ivCardReverse:
			pic_which = 2;
			showPickPicDialog();
			break;
		case R.id.btn_submit:
			authSubmit();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 5001 crops the URI held in ImageUtils.imageUriFromCamera, and 5002 crops
		// the URI returned in the result data. Code 5003 delivers the cropped image in
		// ImageUtils.cropImageUri.
		case 5001:
			if (ImageUtils.imageUriFromCamera != null) {
				ImageUtils.cropImage(this,ImageUtils.imageUriFromCamera);
			}
			break;
		case 5002:
			if (data != null && data.getData() != null) 
				ImageUtils.cropImage(this, data.getData());
			break;
		case 5003:
			if (ImageUtils.cropImageUri != null) {
				switch (pic_which) {
				case 1:
					// The cropped URI is turned into a file path; authSubmit later wraps that path
					// in a File for upload.
					pic_url_1 = ImageUtils.uri2File(this, ImageUtils.cropImageUri);
					ivCardPositive.setImageURI(ImageUtils.cropImageUri);
					break;
				case 2:
					pic_url_2 = ImageUtils.uri2File(this, ImageUtils.cropImageUri);
					ivCardReverse.setImageURI(ImageUtils.cropImageUri);
					break;
				}
				ContentResolver resolver = getContentResolver();
				try {
					BitmapTool.readStream(resolver.openInputStream(Uri.parse(ImageUtils.cropImageUri.toString())));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	private void showPickPicDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,null);
		// A frameless dialog holds the three choices: gallery, camera or cancel.
		final Dialog dialog = new Dialog(this,com.pelberex.onekiss.jtt.R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 照片
		view.findViewById(R.id.btnLocalImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each choice closes the sheet right after starting its action; the result comes
				// back through onActivityResult.
				ImageUtils.openLocalImage(AuthCenterActivity.this);
				dialog.cancel();
			}
		});

		// 拍照
		view.findViewById(R.id.btnCameraImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ImageUtils.openCameraImage(AuthCenterActivity.this);
				dialog.cancel();
			}
		});
		// 取消
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		Window window = dialog.getWindow();
		window.setWindowAnimations(com.pelberex.onekiss.jtt.R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset equal to the display height, with full width, pushes the sheet to the bottom
		// of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// Tapping outside the sheet dismisses it without choosing a source.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
