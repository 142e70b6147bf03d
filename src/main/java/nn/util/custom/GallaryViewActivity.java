/*
 * Shows one image file full screen, given its path in the "PATH" extra. onCreate decodes the file
 * and turns a landscape image upright by rotating it 90 degrees. If its height still exceeds the
 * largest texture side, it is scaled down to the screen height. Failures are logged and the view
 * is left empty.
 */
package nn.util.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import ttt.bestcall.gs.R;

public class GallaryViewActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallary_view);
		
		try{
			int[] maxtextureSize = new int[1];
			// The largest texture side is the limit on the height of the displayed bitmap. With no
			// GL context current the query leaves 0, and the screen height is the limit instead.
			GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxtextureSize, 0);
			if(maxtextureSize[0] <= 0) maxtextureSize[0] = getResources().getDisplayMetrics().heightPixels;
	
			String path = getIntent().getStringExtra("PATH");
			ImageView iv = (ImageView)findViewById(R.id.imgView1);
			
			if(path != null && iv != null){
				File imgFile = new  File(path);
				if(imgFile.exists()){

				    Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				    int bmpHeight = bmp.getHeight();
				    int bmpWidth = bmp.getWidth();
				    // After the swap, bmpWidth and bmpHeight describe the rotated bitmap, so the
				    // height check below sees the long side.
				    if(bmpWidth > bmpHeight){
				    	bmp = imgRotate(bmp, bmpWidth, bmpHeight);
				    	int widthTmp = bmpWidth;
				    	bmpWidth = bmpHeight;
				    	bmpHeight = widthTmp;
				    }
				    
				    //Rotate but hight over size.
				    if(bmpHeight > maxtextureSize[0]){
				    	int resizedWidth = 0;
				    	int resizedHeight = 0;
				    	DisplayMetrics metrics = getResources().getDisplayMetrics();
				    	resizedWidth = metrics.widthPixels;
				    	resizedHeight = metrics.heightPixels;
				    	// Scales to the screen height and keeps the aspect ratio: 3000x4000 on a
				    	// 1920-pixel-high screen gives 3000*1920/4000 = 1440 by 1920.
				    	bmp = Bitmap.createScaledBitmap(bmp, bmpWidth * resizedHeight/bmpHeight, resizedHeight, false);
				    }
				   
				   iv.setImageBitmap(bmp);
				}
			}
		}catch(Exception e){
			Log.e("GallaryViewActivity", "", e);
		}
	}
	
	/**
	 * Returns a new bitmap turned 90 degrees clockwise and recycles the input, so callers must use
	 * only the returned bitmap.
	 */
	private Bitmap imgRotate(Bitmap bmp, int width, int height){
		
		Bitmap resizedBitmap = null;
		Matrix matrix = new Matrix();
	    matrix.postRotate(90);
	
	    resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	    bmp.recycle();
		return resizedBitmap;
	}
}
