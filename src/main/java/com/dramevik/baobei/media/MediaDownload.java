/*
 * Downloads a media file with xUtils HttpUtils into Data.MediaDirectory. It writes first to
 * "<name>.tmp", and on success renames that to "<name><extension>" and stores the name, path, time
 * and image through mediaBean.savePath. Both target paths must resolve inside the media directory,
 * or the request is refused with a failure toast. The callbacks read the instance fields, so they
 * see the values from the latest call on this instance.
 */
package com.dramevik.baobei.media;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.mediaBean;
import com.dramevik.baobei.utility.Data;

import java.io.File;
import java.io.IOException;

public class MediaDownload {
	private String name;
	private String img;
	private String time;
	private Context context;
	private File tmpFile, medFile;
	private String tmpFilePath, medFilePath;
	public void DownLoadUrl(Context context, String url,final String name,final String time,
										final String img) {	
		this.context=context;
		this.time=time;
		this.name=name;
		this.img=img;
		HttpUtils http = new HttpUtils();			
		//路径        
        Data.mkdirMeida(); 
        // The extension is taken from the last '.' of the URL's last segment, dot included:
        // ".../song.mp3" gives ".mp3"; a last segment with no '.' gives none.
        String extension=url.lastIndexOf(".")>url.lastIndexOf("/")?url.substring(url.lastIndexOf("."),url.length()):"";
        // The name is used as given. A name that climbs out of the directory, such as "../x", is
        // caught by the isWithin check below.
        tmpFilePath = Data.MediaDirectory + "/" + name +".tmp"; 
        medFilePath = Data.MediaDirectory + "/" + name + extension;
  
        tmpFile  =new File(tmpFilePath);
        medFile = new File(medFilePath);    
        File mediaDir = new File(Data.MediaDirectory);
        if (!isWithin(mediaDir, tmpFile) || !isWithin(mediaDir, medFile)) {
        	Toast.makeText(context, "下载失败!", Toast.LENGTH_SHORT).show();
        	return;
        }
		// The two true flags are xUtils's autoResume and autoRename. The file is written to the
		// .tmp path, not to the final name.
		http.download(url, tmpFilePath, true, true, new RequestCallBack<File>() {	
			@Override
			 public void onStart() {
				Toast.makeText(MediaDownload.this.context, "开始下载", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {		
				Log.i("mylog", "下载到"+current);
			}			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo){	
				// If renameTo returns false, nothing is shown or saved and the .tmp file stays.
				if (tmpFile.renameTo(medFile)){
					Toast.makeText(MediaDownload.this.context, name+"下载完成!", Toast.LENGTH_SHORT).show();
					DBHelper db=new DBHelper(MediaDownload.this.context);
					mediaBean mb=new mediaBean();
					mb.savePath(db,name,medFilePath,time,img);
				}		
			}			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MediaDownload.this.context, "下载失败!",Toast.LENGTH_SHORT).show();
			}
		});		
	}

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. For example, base
	 * /x/Media with file /x/Media/../a.tmp gives /x/a.tmp, which is not under "/x/Media/", so the
	 * result is false. The separator added to the base stops a sibling such as /x/Media2 from
	 * matching. Any IOException counts as outside.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
