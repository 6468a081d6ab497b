/*
 * Screen for writing a new forum post: it collects a title, body text and up to five pictures,
 * then sends them as one multipart POST. Pictures come from the picker activity or the camera and
 * return through onActivityResult, which hands each path to addFilePath. That method keeps two
 * parallel lists: the file paths that get uploaded and the small preview bitmaps shown in the
 * grid. Tapping a preview can remove or replace it, with the target index held in CHANGE_PHOTO_NO
 * until the result arrives. On send, saveToLocal shrinks each picture to a JPEG before upload, and
 * a status of 1 in the JSON reply closes the screen.
 */
package com.dramevik.baobei.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.MainActivity;
import com.dramevik.baobei.adapter.DiaryGridAdapter;
import com.dramevik.baobei.picmoreselect.PicbookActivity;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 发新帖-页面
 */

public class SendAPostActivity extends Activity {
	//控件
	private EditText edit1,edit2;
	private TextView btn_post,btn_back;
	private ImageView img_photoadd;
	//进度条
	private ProgressDialog progressDialog;
		
    /**
     * Request codes tell onActivityResult which flow returned: picker add, picker replace, camera
     * add or camera replace; they only need to be distinct.
     */
    private static final int FLAG_CHOOSE_IMG = 5;
    private static final int FLAG_CHOOSE_IMG_CHANGE = 7;
    private static final int FLAG_CHOOSE_PHONE = 6;
    private static final int FLAG_CHOOSE_PHONE_CHANGE = 8;
    /**
     * Index of the grid picture being replaced; it is set when a replace flow starts and read by
     * addFilePath when the result comes back with isadd false.
     */
    private static int CHANGE_PHOTO_NO = 0;
    /**
     * Name of the file the camera is told to write; onActivityResult rebuilds the same path from
     * it, so it must not change between starting the camera and getting the result.
     */
    private static String localTempImageFileName = "";
	/**
	 * Folder for camera output and for the compressed copies made by saveToLocal.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(Data.PostDirectory);
	private GridView gridview;
	private DiaryGridAdapter adapter;
	//图像队列
	private ArrayList<String> s_img = new ArrayList<String>();
	/**
	 * Preview bitmaps kept in step with s_img: the same index is the same picture, so every add,
	 * set and remove touches both lists.
	 */
	private ArrayList<Bitmap> pathList = new ArrayList<Bitmap>();
	private HttpUtils http;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendapost);
		findViews();
		setAdapter();
		setListener(); 
	}
	private void setListener() {
		img_photoadd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The limit of five counts pictures already chosen, and the picker is told how
				// many slots remain; for example, 3 chosen gives 5 - 3 = 2.
				if (s_img.size() >= 5) {
					Toast.makeText(SendAPostActivity.this, "最多只能选择5张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				new AlertDialog.Builder(SendAPostActivity.this)
				.setTitle("请选择图片来源")
				.setItems(new String[] {"相册", "相机" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which)
					{
						if(which == 0){
							Intent intent = new Intent(SendAPostActivity.this, PicbookActivity.class);
					    	intent.putExtra("allphoto", 5 - s_img.size());
					    	startActivityForResult(intent, FLAG_CHOOSE_IMG);
						}
						else if(which==1){
							// 拍照
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								try
								{
									localTempImageFileName = "";
									// A millisecond timestamp names the photo, so each capture
									// gets a new file in the post folder, which mkdirPost creates
									// first.
									localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
									File filePath=FILE_PIC_SCREENSHOT;
									Data.mkdirPost();
									Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									File f =new File(filePath, localTempImageFileName); 
									Uri u=Uri.fromFile(f);
									it.putExtra("orientation", 0);
									// EXTRA_OUTPUT makes the camera write the image to that file;
									// the path is not read from the result, so onActivityResult
									// rebuilds it from localTempImageFileName.
									it.putExtra(MediaStore.EXTRA_OUTPUT, u);
									startActivityForResult(it, FLAG_CHOOSE_PHONE);
								}
								catch (ActivityNotFoundException e)
								{
									Toast.makeText(SendAPostActivity.this, "无法打开相机", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				})
				.show();
			}
			
		});
		btn_post.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				http = new HttpUtils();
				//request api
				String uploadHost="http://forum.example/plus/api/api.php?dopost=forum_article_add";
				RequestParams params = new RequestParams();
				//版块id
				params.addBodyParameter("forum_id", "19");
				//取标题
				String s_edit1 = edit1.getText().toString().replaceAll("\r|\n", "");
				if(s_edit1 == null || "".equals(s_edit1)){
					Toast.makeText(SendAPostActivity.this, "您的标题为空！", Toast.LENGTH_SHORT).show();
				}
				else{
					params.addBodyParameter("title", s_edit1);
					//取正文
					String s_edit2 = edit2.getText().toString();
					if(s_edit2 == null || "".equals(s_edit2)){
						Toast.makeText(SendAPostActivity.this, "您的内容为空！", Toast.LENGTH_SHORT).show();
					}
					else{
						params.addBodyParameter("content", s_edit2);
						// User id, name and face come from the logmes preferences; any missing key
						// is sent as null.
						SharedPreferences userInfo = getSharedPreferences("logmes", MODE_PRIVATE);
						String s_uid = userInfo.getString("uid", null);
						String s_userid = userInfo.getString("uname", null);
						String s_face = userInfo.getString("face", null);
						params.addBodyParameter("uid", s_uid);
						params.addBodyParameter("uname", s_userid);
						params.addBodyParameter("upic", s_face);
						//图片质量压缩并另存
						saveToLocal(s_img);
						//图片队列
						for (int i = 0; i < s_img.size(); i++) {
							params.addBodyParameter("image["+i+"]", new File(s_img.get(i)));
						}
						// The dialog is made once and reused on later sends; it can't be
						// cancelled, so the user waits until onSuccess or onFailure dismisses it.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(SendAPostActivity.this);
							progressDialog.setCancelable(false);
						}
						progressDialog.setMessage("帖子上传中...");
						progressDialog.show();
						//上传
						uploadMethod(params, uploadHost);
					}
				}
			}
		});
		//返回按钮
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				finish();
			}
		});
		//点图片换图
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only cells that hold a picture open the menu, and the position indexes both
				// s_img and pathList.
				if(position < s_img.size()){
					 new AlertDialog.Builder(SendAPostActivity.this)  
		                .setTitle("请选择")  
		                .setItems(new String[] { "移除图片","从相册选择更换图片","拍照更换图片"}, new DialogInterface.OnClickListener() {  
		                    public void onClick(DialogInterface dialog, int which) {  
		                        if(which==0){  
		                        	// Removing at the same position from both lists keeps them
		                        	// aligned for later replacements.
		                        	s_img.remove(position);
		                        	pathList.remove(position);
		                        	adapter.notifyDataSetChanged();
		                        }else if(which==1){ 
		                        	Intent intent=new Intent(SendAPostActivity.this,PicbookActivity.class);
		                        	// A replacement takes just one picture, so the picker is
		                        	// limited to one.
		                        	intent.putExtra("allphoto", 1);
		                        	startActivityForResult(intent, FLAG_CHOOSE_IMG_CHANGE);
		                        	// Setting the index after starting the picker still works
		                        	// because the result is delivered later, when addFilePath
		                        	// reads it.
		                        	CHANGE_PHOTO_NO = position;
		                        }  
		                        else if(which==2){ //拍照
		                        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
									{
										try
										{
											localTempImageFileName = "";
											localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
											File filePath=FILE_PIC_SCREENSHOT;
											Data.mkdirPost();
											Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											File f =new File(filePath, localTempImageFileName); 
											Uri u=Uri.fromFile(f);
											it.putExtra("orientation", 0);
											it.putExtra(MediaStore.EXTRA_OUTPUT, u);
											startActivityForResult(it, FLAG_CHOOSE_PHONE_CHANGE);
											// This is the same camera flow as adding, but the
											// replace request code makes the photo overwrite the
											// picture at this position.
											CHANGE_PHOTO_NO = position;
										}
										catch (ActivityNotFoundException e)
										{
											Toast.makeText(SendAPostActivity.this, "无法打开相机", Toast.LENGTH_SHORT).show();
										}
		                        	}
		                        }
		                    }  
		                })  
		                .show();  
				}
				
			}
		});
	}
	//http 上传
    public void uploadMethod(RequestParams params, String uploadHost) {
		// Runs the multipart POST asynchronously; results come back through the callbacks below,
		// and the start and progress callbacks do nothing.
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// The dialog is dismissed before the reply is parsed, so it closes
							// whatever the outcome.
							if (progressDialog != null) {
								  progressDialog.dismiss();
							 }
								
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);

								// Only status 1 counts as success. Any other value, a reply that
								// isn't JSON or one without status ends in the failure toast, and
								// the screen stays open for another try.
								int status = jsonObject.getInt("status");
								if(status == 1){
									Toast.makeText(SendAPostActivity.this, "发帖成功", Toast.LENGTH_SHORT).show();
									//系统出栈，更新帖子列表
									PostListActivity.issendapostupdate = true;
									// The static flag on PostListActivity is raised before this
									// screen finishes.
									SendAPostActivity.this.finish();
								}
								else{
									Toast.makeText(SendAPostActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								Toast.makeText(SendAPostActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a network or HTTP failure the text and pictures stay in place, so
							// the user can send again.
							Toast.makeText(SendAPostActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
							if (progressDialog != null) {
								  progressDialog.dismiss();
							}
						}
			});
	}
   	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    //grid加载
	private void setAdapter() {
		// The adapter is given pathList itself, so changes to that list show after
		// notifyDataSetChanged.
		adapter = new DiaryGridAdapter(this,pathList);
		gridview.setAdapter(adapter);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	//选图出栈
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == FLAG_CHOOSE_IMG && resultCode==RESULT_OK){
			// The picker returns the chosen paths under morepath, and each is appended to both
			// lists.
			ArrayList<String> list = data.getStringArrayListExtra("morepath");
			for(int i = 0;i < list.size();i++){
				addFilePath(list.get(i),true);
			}
		}
		else if(requestCode == FLAG_CHOOSE_IMG_CHANGE && resultCode==RESULT_OK){
			ArrayList<String> list = data.getStringArrayListExtra("morepath");
			for(int i = 0;i < list.size();i++){
				// In a replace, every returned path is written to the same CHANGE_PHOTO_NO slot;
				// with one picture allowed, that slot gets the one chosen.
				addFilePath(list.get(i),false);
			}
		} 
		else if ((requestCode == FLAG_CHOOSE_PHONE 
				|| requestCode == FLAG_CHOOSE_PHONE_CHANGE) 
				&& resultCode == RESULT_OK) 
		{
			// The path is rebuilt from the stored name because the camera wrote to the file named
			// when it was launched.
			final File file = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			
			if(requestCode == FLAG_CHOOSE_PHONE_CHANGE)
			{
				addFilePath(file.getAbsolutePath(), false);
			}
			else
			{
				addFilePath(file.getAbsolutePath(), true);
			}	
		}		
    }
	//按100dp缩略图片，加入或替换图像队列
	private void addFilePath(String path, boolean isadd) {
		// The preview target is 100 dp in pixels, and the sample size is the larger of the two
		// rounded-up ratios. For example, if dp is 300, a 1200 x 900 picture gives ratios 4 and 3,
		// so it decodes at 1/4 size, 300 x 225.
		int dp = MainActivity.dip2px(100);
		
		   // 这个isjustdecodebounds很重要
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode only reads the size into outWidth and outHeight without loading pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);

        // 获取到这个图片的原始宽度和高度
        int picWidth = opt.outWidth;
        int picHeight = opt.outHeight;

        // 原始宽高与目标尺寸的比值
        float x = (float) picWidth / dp;
        float y = (float) picHeight / dp;

        // isSampleSize是表示对图片的缩放程度，比如值为2图片的大小就为原来的1/2
        opt.inSampleSize = 1;
        int wratio = (int) Math.ceil(x);
        int hratio = (int) Math.ceil(y);
        if (hratio > 1 || wratio > 1)
        {
            if (hratio > wratio)
            {
                opt.inSampleSize = hratio;
            }
            else
            {
                opt.inSampleSize = wratio;
            }
        }
        // The second decode loads the pixels at the chosen sample size.
        opt.inJustDecodeBounds = false;
    
        Bitmap newbitmap = BitmapFactory.decodeFile(path, opt);
		
		// Adding appends the original path. Replacing overwrites the slot at CHANGE_PHOTO_NO in
		// both lists, so that index must be within both lists.
		if(isadd){
			s_img.add(path);
			pathList.add(newbitmap);
		}
		else{
			s_img.set(CHANGE_PHOTO_NO, path);
			pathList.set(CHANGE_PHOTO_NO, newbitmap);
		}
		// The grid is shown once it has a picture; nothing here hides it again when the list
		// empties.
		if(pathList.size() > 0){
			gridview.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	//控件关联
	private void findViews() {
		edit1 = (EditText)findViewById(R.id.sendapost_edit_title);
		edit2 = (EditText)findViewById(R.id.sendapost_edit_text);
		btn_post = (TextView)findViewById(R.id.title_right);
		// gridview
		gridview = (GridView) findViewById(R.id.sendapost_gridview);
		btn_back = (TextView)findViewById(R.id.title_back);
		img_photoadd = (ImageView)findViewById(R.id.sendapost_btn1);
	}
	@Override
	protected void onResume() {
	    // Page start and end are called under the same label, so StatService can pair them for
	    // this screen.
	    StatService.onPageStart(this, "新帖子");
	    super.onResume();
	}
	@Override
	protected void onPause() {
	    StatService.onPageEnd(this, "新帖子");
	    super.onPause();
	}
	 //图片压缩质量
	  public void saveToLocal(ArrayList<String> s_img)
	  {
	      // Shrinks each chosen picture and rewrites it as a JPEG at quality 75 in the post
	      // folder, named by its index (for example 0.jpg). The list entry is then replaced with
	      // the new path, so the list passed in is changed in place.
	      Data.mkdirPost();
	      try
	      {
	          for (int i = 0; i < s_img.size(); i++) {
	              String newpath = FILE_PIC_SCREENSHOT + "/" + i + ".jpg" ;
	              BitmapFactory.Options opt = new BitmapFactory.Options();
		          opt.inJustDecodeBounds = true;
		          BitmapFactory.decodeFile(s_img.get(i), opt);
	
		          // 获取到这个图片的原始宽度和高度
		          int picWidth = opt.outWidth;
		          int picHeight = opt.outHeight;
	
		          // isSampleSize是表示对图片的缩放程度，比如值为2图片的大小就为原来的1/2
		          opt.inSampleSize = 1;
		          // The target width depends on shape: 400 px for landscape, 200 px for portrait
		          // and 300 px for square, and the width ratio is rounded up. For example, 1000 x
		          // 600 gives ceil(2.5) = 3, 500 x 800 gives ceil(2.5) = 3, and 900 x 900 gives 3.
		          if(picWidth > picHeight)
		     	  {
	      	    	if(picWidth <= 400) 
	      	    		opt.inSampleSize = 1;
	      	    	else
	      	    		opt.inSampleSize = (int) Math.ceil(picWidth / 400.0);
	      	      }
		          else if(picWidth < picHeight)
		     	  {
		     		if(picWidth <= 200) 
		     	    	opt.inSampleSize = 1;
		     	    else
		     	    	opt.inSampleSize = (int) Math.ceil(picWidth / 200.0);
		     	  }
		          else if(picWidth == picHeight)
		     	  {
		     		if(picWidth <= 300) 
		     	    	opt.inSampleSize = 1;
		     	    else
		     	    	opt.inSampleSize = (int) Math.ceil(picWidth / 300.0);
		     	  }
		          opt.inJustDecodeBounds = false;
	          
		          Bitmap newbitmap = BitmapFactory.decodeFile(s_img.get(i), opt);
	              if (newbitmap == null) continue; // not decodable: the file is sent as it is
	              // Copies are named by list index, so a later send overwrites the copies from an
	              // earlier one.
	              FileOutputStream fos = new FileOutputStream(newpath);
	
	              newbitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
	              // The entry is swapped before the stream is flushed and closed. An exception
	              // ends the whole loop, and entries not yet reached keep their original paths.
	              s_img.set(i, newpath);
	              fos.flush();
	              fos.close();
	          }
	      } catch (FileNotFoundException e)
	      {
	      		e.printStackTrace();
	      } catch (IOException e)
	      {
	        e.printStackTrace();
	      }
	  }
}
