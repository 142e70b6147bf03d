/*
 * Lists all images the media store holds for external storage in a grid, lets the user tick any
 * number of them, and returns their file paths to the calling activity as one string. onCreate
 * queries the store once into three parallel arrays indexed by grid position (paths, media ids,
 * tick flags). The adapter reads these arrays and writes the tick flags, and the select button
 * reads the flags back. Each thumbnail loads in the background through setBitmap, and tapping a
 * thumbnail opens GallaryViewActivity on that file. Back returns RESULT_CANCELED.
 */
package nn.util.custom;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import ttt.bestcall.gs.R;

public class GallaryActivity extends Activity{
	private GridView grdImages;
	/**
	 * Paths, media ids and tick flags share one index: grid position i is entry i of each array,
	 * and count is their common length.
	 */
	private String[] mImgPath = null;
	private ImageAdapter imageAdapter;
	private int count;
	private int[] mIds;
	private Button btnSelect;
	private boolean[] thumbnailsselection;
	/**
	 * Passed to resizeBitmap as the target size, but only the height takes effect, because
	 * resizeBitmap is called with ignoreComapre true.
	 */
	private int mIVWidth = 512;
	private int mIVHeight = 384;
	private int mIVMaxWidth = 400;
	private int mIVMaxHeight = 600;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        
        try{
        	grdImages = (GridView)findViewById(R.id.grdImages);
        	btnSelect = (Button)findViewById(R.id.btnSelect);
        	if(mImgPath == null){
        		String[] columns = { MediaStore.Images.Media.DATA,
						    MediaStore.Images.Media._ID };
				ContentResolver cntResver = getContentResolver();
				Cursor imagecursor = cntResver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						null, null, MediaStore.Images.Media.DATE_MODIFIED);
				int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
				count = imagecursor.getCount();
				mImgPath = new String[count];
				mIds = new int[count];
				thumbnailsselection = new boolean[count];
				for (int i = 0; i < count; i++){
					// Reading the ascending cursor from its last row backwards puts the most
					// recently modified image at grid position 0. With 3 rows, i=0 reads row 2 and
					// i=2 reads row 0.
					imagecursor.moveToPosition(count-i-1);
					mIds[i] = imagecursor.getInt(image_column_index);
					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					mImgPath[i] = imagecursor.getString(dataColumnIndex);
				}
				imagecursor.close();
        	}
        	imageAdapter = new ImageAdapter();
			grdImages.setAdapter(imageAdapter);
			btnSelect.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Every ticked path is followed by "|", so ticking positions 0 and 2 with
					// paths a and c returns "a|c|" under the extra "data".
					final int len = thumbnailsselection.length;
					int cnt = 0;
					String selectImages = "";
					for (int i=0; i<len; i++){
						if (thumbnailsselection[i]){
							cnt++;
							selectImages = selectImages + mImgPath[i] + "|";
						}
					}
					if(cnt > 0){
						Log.d("SelectedImages", selectImages);
						Intent i = new Intent();
						i.putExtra("data", selectImages);
						setResult(Activity.RESULT_OK, i);
						finish();
					}else{
						Toast.makeText(getApplicationContext(), "선택된 이미지가 없습니다.", Toast.LENGTH_LONG).show();
					}
		        }
			});
        }catch(Exception e){
        	Log.e("GallaryAcitivty", "", e);
        }
	}
	
	
	
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageAdapter() {
			mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_item, null);
				holder.imgThumb = (ImageView)convertView.findViewById(R.id.imgThumb);
				holder.chkImage = (CheckBox)convertView.findViewById(R.id.chkImage);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Both views carry their position as the view id. The click listeners read it back,
			// and setBitmap compares it to drop a thumbnail that arrives after the view was
			// rebound.
			holder.chkImage.setId(position);
			holder.imgThumb.setId(position);
			final ViewHolder boundHolder = holder;

			// The box state is set from the tick array rather than left to the widget's own
			// toggle. This keeps the array, the box and the highlight border in agreement.
			holder.chkImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					CheckBox cb = (CheckBox)v;
					int id = cb.getId();
					if (thumbnailsselection[id]){
						cb.setChecked(false);
						thumbnailsselection[id] = false;
						boundHolder.imgThumb.setBackgroundResource(android.R.color.transparent);
					} else {
						cb.setChecked(true);
						thumbnailsselection[id] = true;
						boundHolder.imgThumb.setBackgroundResource(R.drawable.gallery_item_border2);
					}
				}
			});
			
			holder.imgThumb.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int id = boundHolder.imgThumb.getId();
					Intent i = new Intent(GallaryActivity.this, GallaryViewActivity.class);
					i.putExtra("PATH", mImgPath[id]);
					startActivity(i);
					
				}
				
			});
			try	{	
				// A failed thumbnail load is logged and the row is still returned. A reused view
				// drops its earlier thumbnail until this position's one arrives.
				holder.imgThumb.setImageDrawable(null);
				setBitmap(holder.imgThumb, mIds[position]);
			}catch(Throwable e) {
				Log.e(GallaryActivity.class.getSimpleName(), "", e);
			}
			// The tick and the border are reset from the array on every bind, since a reused view
			// still shows the previous position's state.
			holder.chkImage.setChecked(thumbnailsselection[position]);
			if(thumbnailsselection[position]){
				holder.imgThumb.setBackgroundResource(R.drawable.gallery_item_border2);
			}else{
				holder.imgThumb.setBackgroundResource(android.R.color.transparent);
			}
			holder.id = position;
			
			return convertView;
		}
	}
	
	@Override
	public void onBackPressed()	{
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	/**
	 * Loads the MINI_KIND thumbnail off the main thread and sets it on the UI thread. A null
	 * thumbnail, or a view bound to another position (its id) by then, leaves the view unchanged.
	 */
	private void setBitmap(ImageView iv, int id){
		// The position is captured now and compared again in onPostExecute. If the view is rebound
		// to position 7 while position 3's thumbnail loads, the ids differ and the late bitmap is
		// dropped.
		final int position = iv.getId();

		new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(
				getApplicationContext().getContentResolver(), id,
				MediaStore.Images.Thumbnails.MINI_KIND, null);
					
				return bmp;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				
				if (result != null && iv.getId() == position) {
					
					Bitmap bitmap = resizeBitmap(result, mIVWidth, mIVHeight, true);
					iv.setImageBitmap(bitmap);
					
				}
			}
			
		}.execute();
	}
	
	class ViewHolder
	{
		ImageView imgThumb;
		CheckBox chkImage;
		int id;
	}
	 
	/**
	 * With ignoreComapre true, the bitmap is always scaled to maxHeight and maxWidth is ignored;
	 * otherwise only bitmaps wider than maxWidth are scaled. Width keeps the aspect ratio: a
	 * 1024x768 thumbnail at maxHeight 384 becomes 1024*384/768 = 512 by 384. A null result from
	 * createScaledBitmap returns the input.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean ignoreComapre){
        
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		
		if(width > maxWidth || ignoreComapre){
			int newHeight = maxHeight;
			int newWidth = width * newHeight / height;
			Bitmap result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			if(result == null) result = bitmap;
			bitmap = result;
		}
		
        return bitmap;
	}
	
	/**
	 * Cuts a centered region no larger than maxWidth by maxHeight. An 800x600 bitmap with limits
	 * 400x300 gets x=200, y=150 and a 400x300 result, while a side smaller than its limit keeps
	 * offset 0 and its full length. A zero or negative limit returns the input.
	 */
	public Bitmap cropBitmap(Bitmap bitmap, int maxWidth, int maxHeight)
	{
		int orig_w = bitmap.getWidth();
		int orig_h = bitmap.getHeight();
		int x = 0;
		int y = 0;
		
		if(orig_w > maxWidth)
			x = (orig_w - maxWidth) / 2;
		
		if(orig_h > maxHeight)
			y = (orig_h - maxHeight) / 2;
		
		if(maxWidth > 0 && maxHeight > 0){
			Log.d("GallaryActivity", "crop. orig w:" + orig_w + ", h:" + orig_h);
			Bitmap result = Bitmap.createBitmap(bitmap, x, y, maxWidth > orig_w ? orig_w : maxWidth, maxHeight > orig_h ? orig_h : maxHeight);
			return result;
		}
		
		return bitmap;
	}
}
