/*
 * Lets the user attach photos, taken with the camera or chosen from the album, and a note as
 * evidence for one waybill, then posts them as one proof record. Picked paths are kept in
 * imageJsonFile under unique keys, and UpdateImagesShow redraws the thumbnails from that map each
 * time it changes. Sending runs updataOssImage, which uploads each local path to OSS, reuses paths
 * that already contain "http", and gathers the remote URLs in imageJsonHttp. The shared counter
 * index decides when every image is finished, and only then does Url_driver_waybillTail_create
 * post the record. Camera and storage permissions are asked for on start, and refusing them closes
 * the screen.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.test.OssManage;
import com.meltenex.base.manage.test.getPhotoFromPhotoAlbum;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_PermissionsHelper;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Way_Bill_Evidence extends ActivityBase implements View.OnClickListener {
	/**
	 * Holds one thumbnail view for each entry of imageJsonFile and is rebuilt in full on every
	 * change.
	 */
	LinearLayout images;

	String cancelImage;
	Util_PermissionsHelper util_permissionsHelper;
	/**
	 * cancelImageIndexoos only grows, so a new pick never reuses a key even after deletions; type
	 * comes from the extras, or stays 0 without extras, and is sent with the record.
	 */
	int checkStatus = 0, cancelImageIndexoos = 0, type = 0;
	/**
	 * Both maps use the same keys: imageJsonFile holds a local path or an http URL per image, and
	 * imageJsonHttp holds the remote URL and is rebuilt on every send.
	 */
	JSONObject imageJsonFile = new JSONObject(), imageJsonHttp = new JSONObject();
	/**
	 * Gets a new path each time the add sheet opens, and result 601 reads it back, so it must
	 * still hold the path the camera was given.
	 */
	File cameraSavePath;
	Uri uri;
	String waybillId;
	/**
	 * Counts images that are finished during one send (uploaded, failed or skipped). The record is
	 * created when it reaches the image count, unless an upload failed.
	 */
	int index = 0;
	/**
	 * Cleared at the start of each send and set by any failed upload.
	 */
	boolean uploadFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csn_fragment_way_bill_evidence);
		images = (LinearLayout) findViewById(R.id.images);
		findViewById(R.id.addImage).setOnClickListener(this);
		base_center_title = (TextView) findViewById(R.id.base_center_title);

		findViewById(R.id.base_left).setOnClickListener(this);
		findViewById(R.id.base_right_message_img).setVisibility(View.INVISIBLE);
		base_right_message = (TextView) findViewById(R.id.base_right_message);
		base_right_message.setText("发送");
		base_right_message.setTextColor(getResources().getColor(R.color.zk_blue));
		base_right_message.setVisibility(View.VISIBLE);
		base_right_message.setOnClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			waybillId = bundle.getString("waybillId");
			base_center_title.setText(bundle.getString("title"));
			type = bundle.getInt("type");
		}
		// 权限申请
		util_permissionsHelper = new Util_PermissionsHelper.Builder().camera().writeExternalStorage().bulid();
		util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
			@Override
			public void granted() {

			}

			@Override
			public void cancel() {
				// Refusing the permissions closes the evidence screen.
				CSN_Activity_Way_Bill_Evidence.this.finish();
			}

		});
		util_permissionsHelper.requestPermissions(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The send button starts the upload chain, which ends in the create request.
		if (v.getId() == R.id.base_right_message) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				updataOssImage();
			} else {
				updataOssImage();
			}
		}
		if (v.getId() == R.id.addImage) {
			final Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
			// The file name comes from the current milliseconds, so each opening of the sheet gets
			// a distinct camera target.
			cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
			sheet.showDialog(new JSONArray() {
				{
					put("取消");
					put("拍照");
					put("相册选择");
				}
			}, new Util_Dialog_Sheet.OnBack() {

				@Override
				public void back(int Which, String data, JSONArray array) {
					// Which is the index in the array above: 0 dismisses, 1 opens the camera with
					// request 601, and 2 opens the album with request 602.
					if (Which == 0) {
						sheet.dismiss();
					}
					if (Which == 1) {
						Util_Project.goCamera(context, cameraSavePath, 601);
					}
					if (Which == 2) {
						Util_Project.goPhotoAlbum(context, 602);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to the permissions helper first, so returns that are not photo picks
		// still reach it.
		util_permissionsHelper.activityResult(this, requestCode);
		if ((requestCode == 601 || requestCode == 602) && resultCode == RESULT_OK) {
			String cameraFilePath = "";
			if (requestCode == 601) {
				cameraFilePath = String.valueOf(cameraSavePath);
			}
			// An album pick returns a Uri, which has to be resolved to a file path before it is
			// stored with the camera paths.
			if (requestCode == 602) {
				cameraFilePath = getPhotoFromPhotoAlbum.getRealPathFromUri(CSN_Activity_Way_Bill_Evidence.this, data.getData());
			}
			try {
				// The counter is post-incremented, so the third pick uses suffix 2 and leaves the
				// counter at 3; if put throws, the photo is dropped and nothing is redrawn.
				imageJsonFile.put(cancelImage + cancelImageIndexoos++, cameraFilePath);
				UpdateImagesShow();
			} catch (JSONException e) {
			}
		}
	}

	void setAddImageStatus() {
		// With four entries the add button is hidden; deleting one redraws the list through
		// UpdateImagesShow, which shows the button again.
		if (imageJsonFile.length() >= 4) {
			findViewById(R.id.addImage).setVisibility(View.GONE);
		} else {
			findViewById(R.id.addImage).setVisibility(View.VISIBLE);
		}
	}

	void UpdateImagesShow() {
		images.removeAllViews();
		Iterator<String> it = imageJsonFile.keys();
		while (it.hasNext()) {
			final String key = it.next();
			String cameraFilePath = imageJsonFile.optString(key);

			getLayoutInflater();
			View v_child = LayoutInflater.from(context).inflate(R.layout.csn_activity_will_bill_info_addimage_item, null);
			ImageView delegate = (ImageView) v_child.findViewById(R.id.delegate);
			// The tag carries the map key, so the delete button removes exactly this image and
			// then redraws the list.
			delegate.setTag(key);
			delegate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageJsonFile.remove(v.getTag().toString());
					UpdateImagesShow();
				}
			});
			Plug_Tool.setImageBrowse(context, v_child.findViewById(R.id.image), cameraFilePath);
			int dp_100 = Util_Project.dip2px(context, 100);
			v_child.setLayoutParams(new RelativeLayout.LayoutParams(dp_100, dp_100));
			images.addView(v_child);
		}
		setAddImageStatus();
	}

	public void updataOssImage() {
		// addRequestObj always runs on the UI thread; each path below that reaches the create step
		// first calls deleteRequestObj with the same name.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			addRequestObj("updataOssImage");
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					addRequestObj("updataOssImage");
				}
			});
		}
		// Per-send state is reset, so pressing send again starts a fresh count and a fresh URL
		// map.
		imageJsonHttp = new JSONObject();
		index = 0;
		uploadFailed = false;
		// Each entry raises index exactly once, whether it is empty, already remote, uploaded or
		// failed. The call that brings index to legth triggers the create step. Example: with one
		// http entry and two local ones, the http entry makes index 1 at once, and the second
		// upload callback to finish makes it 3 and posts.
		final int legth = imageJsonFile.length();
		if (legth == 0) {
			// With no images the record is created at once, with an empty imgs value.
			deleteRequestObj("updataOssImage");
			Url_driver_waybillTail_create();
		} else {
			Iterator<String> it = imageJsonFile.keys();
			while (it.hasNext()) {
				final String key = it.next();
				String cameraFilePath = imageJsonFile.optString(key);
				if (cameraFilePath == null || cameraFilePath.equals("")) {
					index++;
					if (index >= legth) {
						deleteRequestObj("updataOssImage");
						Url_driver_waybillTail_create();
					}
				} else {
					// Any path containing "http" anywhere counts as already remote and is sent
					// unchanged.
					if (cameraFilePath.indexOf("http") == -1) {
						Date date = new Date();
						SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
						// The object key is "mob", the day as yyyyMMdd, a random UUID and ".png";
						// the stored URL is BaseManage.ToJsPath, "/" and that key.
						final String fileKey = "mob" + sf.format(date) + UUID.randomUUID().toString() + ".png";
						OssManage.setUpdataToPost(fileKey, cameraFilePath, new OssManage.OnAliOssPostCallBack() {

							@Override
							public void onSuccess(JSONObject s) {
								index++;
								try {
									imageJsonHttp.put(key, BaseManage.ToJsPath + "/" + fileKey);
								} catch (JSONException e) {
								}

								if (index >= legth) {
									deleteRequestObj("updataOssImage");
									Url_driver_waybillTail_create();
								}
							}

							@Override
							public void onFailure(JSONObject s) {
								// A failed upload counts as finished, and the create step then
								// stops with a message instead of posting without the image.
								uploadFailed = true;
								index++;
								if (index >= legth) {
									deleteRequestObj("updataOssImage");
									Url_driver_waybillTail_create();
								}
							}
						}, new OssManage.OnOSSProgressCallback() {
							@Override
							public void onProgress(JSONObject jsonObject, long l, long l1) {

							}
						});
					} else {
						index++;
						try {
							imageJsonHttp.put(key, cameraFilePath);
						} catch (JSONException e) {
						}
						if (index >= legth) {
							deleteRequestObj("updataOssImage");
							Url_driver_waybillTail_create();
						}
					}
				}
			}
		}
	}

	private void Url_driver_waybillTail_create() {
		// If any upload failed, the user gets a message and nothing is posted, so a record is
		// never created with images missing.
		if (uploadFailed) {
			Util_Toast.show("图片上传失败,请重试");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("waybillId", waybillId);
			jsonObject.put("type", type);
			// URLs are joined with a comma after each one, and the last comma is cut off: "a" and
			// "b" become "a,b," and then "a,b"; no URLs leave the empty string.
			Iterator<String> it = imageJsonHttp.keys();
			String imgUrls = "";
			while (it.hasNext()) {
				final String key = it.next();
				imgUrls += imageJsonHttp.optString(key) + ",";
			}
			jsonObject.put("imgs", imgUrls.equals("") ? imgUrls : imgUrls.substring(0, imgUrls.lastIndexOf(",")));
			jsonObject.put("content", ((EditText) findViewById(R.id.reminder)).getText());

		} catch (JSONException e) {
		}
		postHttp(BaseManage.URL_v1_driver_waybill_waybillProof, jsonObject, new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on the OkHttp callback thread, and all view changes go through
				// runOnUiThread.
				String result = response.body().string();
				try {
					final JSONObject jsonObject = new JSONObject(result);
					final int code = jsonObject.optInt("code");
					Plug_Tool.forLogin(context, code);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Code 0 shows a confirm dialog whose button sets result 1 and closes
							// the screen; any other code shows the server's msg.
							if (code == 0) {
								Dialog_Tool.getInstance(context).showDialog("示例平台", "上传成功", new JSONArray() {
									{
										put("确定");
									}
								}, new Dialog_Tool.OnBackButton() {

									@Override
									public void Onback(String backTitle, JSONArray jsonArray) {
										setResult(1);
										finish();
									}
								});
							} else {
								Util_Toast.show(jsonObject.optString("msg"));
							}
						}
					});

				} catch (JSONException e) {

				}

			}

			@Override
			public void onFailure(Call call, IOException e) {
				Util_Toast.show("上传失败");
			}
		});
	}
}
