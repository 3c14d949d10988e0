/*
 * Picks a picture for a file path. Images get a downsampled decode cropped to size, videos get a
 * micro video thumbnail, and APK archives get the icon read from their package. Every other file
 * gets a drawable resource chosen by its extension through ICON_MapTable, with ic_launcher as the
 * fallback. getFileIcon returns a Bitmap, while displayFileIcon puts the result straight into an
 * ImageView: it sends existing images through ImageManager and uses placeholder resources when an
 * image file is missing or an APK has no icon. All type checks go through isSimilar, a
 * case-insensitive suffix match.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cmcc.jx.ict.contact.R;
import com.selrilin.sdk.utils.ImageManager;

import java.io.File;

public class IconHelper {  

    Context context;
    
    /**
     * Maps a lower-case extension, without its dot, to a drawable name. The name is resolved at
     * runtime with getIdentifier, so a missing drawable falls back to ic_launcher instead of
     * failing to build. The first matching row wins.
     */
    public static final String[][] ICON_MapTable = {
    	{"rar", "mail_rar_attachfile_icon"},
    	{"doc", "mail_word_attachfile_icon"},
    	{"docx", "mail_word_attachfile_icon"},
    	
    	{"ppt", "mail_ppt_attachfile_icon"},
    	{"pptx", "mail_ppt_attachfile_icon"},
    	{"txt", "mail_text_attachfile_icon"},
    	{"pdf", "mail_pdf_attachfile_icon"},
    	{"xls", "mail_excel_attachfile_icon"},
    	{"xlsx", "mail_excel_attachfile_icon"},
    };
    
    String[] imageExtensions =  { ".jpg", ".jpeg", ".bmp" , ".png", ".gif" };
    String[] videoExtensions =  { "*.avi", "*.rmvb", "*.rm", "*.asf", "*.divx", "*.mpg", "*.mpeg", "*.mpe", "*.wmv", "*.mp4", "*.mkv", "*.vob" };

    public IconHelper(Context context) {
        this.context = context;
    }
    
    /**
     * OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full-size frame after cropping it to
     * width x height. The caller receives only the cropped bitmap.
     */
    private Bitmap createVideoThumb(String filePath, int width, int height, int kind){
    	Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind); // MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96   
    	return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
    }
    
    /**
     * A first pass with inJustDecodeBounds reads only the size, so no pixels are loaded. The
     * second pass decodes with the chosen sample size, and extractThumbnail then centre-crops the
     * result.
     */
    private Bitmap decodeSampledImage(String filePath, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false; 
        int selfHeight = options.outHeight;
        int selfWidth = options.outWidth;
        int inSampleSize = 1;
    	int w = selfWidth/width;
    	int h = selfHeight/height;

    	// 取宽高缩放比中较小的一个
    	if(w >= h){
    		inSampleSize = h;
    	}else{
    		inSampleSize = w;
    	}
    	
    	if(inSampleSize > 0){
    		options.inSampleSize = inSampleSize;
    	}else{
    		options.inSampleSize = 1;
    	}
    	
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
    
    /**
     * Returns a drawable name, or null for an APK. Directories get icon_folder, and names with no
     * dot or an empty extension get icon_file. Examples: "Report.DOCX" gives "docx", which maps to
     * the Word icon, and ".rar" (dot at index 0) gives the rar icon. An unknown extension keeps
     * icon_file.
     */
    private String getIconName(File file){
    	String iconName = "icon_file";
    	if(file.isDirectory()){
    		iconName = "icon_folder";
    	}else{
    		String name = file.getName();
			int dot = name.lastIndexOf(".");
			int len = name.length();
			String fileType = "";
			if(dot >= 0){
				fileType = name.substring(dot + 1, len).toLowerCase();
				if(!fileType.equals("")){
					if(fileType.equals("apk")){
						iconName = null;
					}else{
						for(int i = 0;i < ICON_MapTable.length; i++){
							if(fileType.equals(ICON_MapTable[i][0])){
								return ICON_MapTable[i][1];
							}
						}
					}				     
				}
			}		
    	}
    	
    	return iconName;
    }
    
    private boolean isImageFile(String path){
    	for(int i=0;i<imageExtensions.length;i++){
    		if(isSimilar(path, imageExtensions[i])) return true;
    	}
    	return false;
    }
    
    private boolean isVideoFile(String path){
    	for(int i=0;i<videoExtensions.length;i++){
    		if(isSimilar(path, videoExtensions[i])) return true;
    	}
    	return false;
    }
    
    /**
     * getPackageArchiveInfo parses the APK without installing it. Pointing sourceDir and
     * publicSourceDir at the file lets loadIcon read the icon from that archive's resources. It
     * returns null when the archive cannot be parsed.
     */
    private Drawable getApkIcon(String path) {  
        PackageManager pm = context.getPackageManager();  
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);  
        if (info != null) {  
            ApplicationInfo appInfo = info.applicationInfo;  
            if (Build.VERSION.SDK_INT >= 8){  
                appInfo.sourceDir = path;   		  
                appInfo.publicSourceDir = path;
            }
            return appInfo.loadIcon(pm);		  
        }
        return null;
    }
    
    private Bitmap loadFileIcon(File file) { 
    	
    	String iconName = getIconName(file);
    	
    	// A null name leaves the id at -1 and skips the lookup. getIdentifier returns 0 for an
    	// unknown name, so the check below swaps in ic_launcher.
    	int resID = -1;
    	if(iconName == null){
    		resID = -1;
    	}else{
    		resID = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        	if(resID <= 0){
        		resID = R.drawable.ic_launcher;
        	}
    	}
    	return BitmapFactory.decodeResource(context.getResources(), resID);
    }
    
    /**
     * Checks run in order, images first, then videos, then APKs; everything else falls through to
     * the extension table. This method's ".apk" test is case-sensitive, while displayFileIcon
     * lowercases the path first.
     */
    public Bitmap getFileIcon(String pathOrUrl, int size){
    	if(isImageFile(pathOrUrl)){
    		return decodeSampledImage(pathOrUrl, size, size);
    	}else if(isVideoFile(pathOrUrl)){
    		return createVideoThumb(pathOrUrl, size, size, MediaStore.Images.Thumbnails.MICRO_KIND);
    	}else if(pathOrUrl.endsWith(".apk")){
    		// A damaged apk has no icon to draw: null.
    		Drawable icon = getApkIcon(pathOrUrl);
    		return icon == null ? null : drawableToBitmap(icon);
    	}else{
    		return loadFileIcon(new File(pathOrUrl));
    	}
    }
    
    /**
     * The video thumbnail is built directly on the calling thread. An image path with no file on
     * disk shows ic_launcher, and an unreadable APK shows ic_apk.
     */
    public void displayFileIcon(final ImageView showImage, final String pathOrUrl, int size){
    	if(isImageFile(pathOrUrl)){
    		File file = new File(pathOrUrl);
    		if(file.exists()){
                ImageManager.from(context).displayImage(showImage, pathOrUrl, R.drawable.ic_launcher);
    		}else{
    			showImage.setImageResource(R.drawable.ic_launcher);
    		}
    		
    	}else if(isVideoFile(pathOrUrl)){
    		showImage.setImageBitmap(createVideoThumb(pathOrUrl, size, size, MediaStore.Images.Thumbnails.MICRO_KIND));
    	}else if(pathOrUrl.toLowerCase().endsWith(".apk")){
    		Drawable drawable = getApkIcon(pathOrUrl);  
	        if (drawable == null) {  
	        	showImage.setImageResource(R.drawable.ic_apk);
	        } else {  
	        	showImage.setImageDrawable(drawable);
	        }
    	}else{
    		showImage.setImageBitmap(loadFileIcon(new File(pathOrUrl)));
    	}
    }
    
    /**
     * The drawable must report a positive intrinsic width and height, because createBitmap rejects
     * a size of zero or less. Opaque drawables use RGB_565, which has no alpha channel, and all
     * others use ARGB_8888.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * Compares the path's tail of the same length as the suffix, ignoring case. Example: "IMG.JPG"
     * with ".jpg" compares ".JPG", which matches. A suffix longer than the path returns false
     * before substring could get a negative index.
     */
    public boolean isSimilar(String path, String suffix) {
    	int suffixLength = suffix.length();

		if (suffixLength > path.length()) {
			return false;
		}

		if (suffix
				.equalsIgnoreCase(path.substring(path.length() - suffixLength))) {
			return true;
		}

		return false;
	}
}
