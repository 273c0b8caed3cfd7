package com.synonix.imagedownloader;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * 
 * a custom Rounded Image view used to manipulate a view and set a url
 * with local cache and memory cache because of that you have to have the app requiring the following
 * 1.Reading storage data permission
 * 2.writing to storage Data Permission 
 * 3.reading the internet permission
 *
 */
public class MYRoundedImageView extends ImageView implements ImageDownloadListener {
 // data downloaded variables 
    
    protected   Bitmap bitmap ;
    // configurations of the image View 
    private MyImageViewConfiguration configurations = new MyImageViewConfiguration() ;
    // image drawing listener
    private ImageLoadedAndSetToView imageLoadedIntoView ;
    
    // class used to download stuff 
    private ImageDownloader imageDownloader ;
    // border width, corner radius and border color of the rounded image
    private int strikeWidth = 0 ;
    
    /**
     * In pixels. The XML value is multiplied by screen density, so 8 at density 2.0 gives 16.
     * setEdgeRadius stores its argument unscaled.
     */
    private float edgeRadius = 0 ;
    
    /**
     * 0 is fully transparent, so no border shows until a color is set.
     */
    private int strokeColor = 0  ; 
    private Context mContext ;
     
    
    // required functions
    public MYRoundedImageView(Context context) {
        super(context);
        this.mContext = context ;
    }

    public MYRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context ;
        initializeVariables(this.mContext , attrs) ;
    }

    public MYRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context ;
        initializeVariables(this.mContext , attrs) ;

    }
    /**
     * sets the activity used for downloading and caching
     * @param context
     */
    public void setmContext(Activity context){
        mContext = context ;
    }
    public void setImageConfiguration(MyImageViewConfiguration configurations){
        this.configurations = configurations ;
    }

    public MyImageViewConfiguration getImageViewConfiguration( ){
        return this.configurations  ;
    }
    // end of the required functions
    /**
     * get the different attributes and initialize variables 
     * @param context
     * @param attrs
     */
    private void initializeVariables(Context context, AttributeSet attrs){
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.image_with_url, 0, 0);
        try {
            String imageUrl = ta.getString(R.styleable.image_with_url_image_url);
            strokeColor = ta.getColor(R.styleable.image_with_url_strokeColor, strokeColor) ;
            // Read as a plain int and, unlike the radius, not scaled by density.
            strikeWidth = ta.getInt(R.styleable.image_with_url_strokeWidth, strikeWidth) ;
            float scale = context.getResources().getDisplayMetrics().density;
 			edgeRadius = ta.getFloat(R.styleable.image_with_url_edgeRadius, edgeRadius) * scale ;

            setImageUrl(imageUrl) ;
        } finally {
            ta.recycle();
        }
    }

    // interfaces
    /**
     * sets the listener that returns the bitmap understudy
     * @param listener
     */
    public void setImageLoadedIntoViewListener(ImageLoadedAndSetToView listener){
        this.imageLoadedIntoView = listener ;
    }

    /**
     * check if the image exists in cache
     * @return where the image exist or not
     */
    public boolean checkIfImageExistsInCache(){
        return StorageManager.checkFileIfExist((Activity) mContext, configurations.identifier, configurations.imageExtension, configurations.folderName) ;
    }

    /**
     * set the image url which we will download and set to the image view
     * if specified to save
     * @param imageUrl
     */
    public void setImageUrl(String imageUrl){
        // As in MYImageView, caches are keyed on configurations.identifier, not on the URL.
        if(imageDownloader != null )
            imageDownloader.cancel() ;
        // check which one do we need to cache Firs.
        if( configurations.isDiskCacheEnabled && configurations.isMemoryCacheEnabled){
            if(configurations.memoryCache != null ){
                Bitmap bitmapToSet = configurations.memoryCache.getBitmapFromMemCache(configurations.identifier) ;
                if(bitmapToSet != null ){
                    Log.i("", "jordan hale image loaded from memory") ;
                    setImageBitmapFromMemoryCache(bitmapToSet , configurations.identifier) ;
                } // check if we have the image in Device Cache
                else if(checkIfImageExistsInCache()){
                    //load from storage
                    loadImageFromStorage() ;
                }else // must download it  
                    downloadImage(imageUrl) ;

            }else if(checkIfImageExistsInCache()){ // check if the image is locally stored
                //load from storage
                loadImageFromStorage() ;
            }else // must download it  
                downloadImage(imageUrl) ;
        }else if(configurations.isDiskCacheEnabled ){
            // check disk cache first if it already exists
            if(checkIfImageExistsInCache()){ // check if the image is locally stored
                //load from storage
                loadImageFromStorage() ;
            }else // must download it  
                downloadImage(imageUrl) ;
        }else if( configurations.isMemoryCacheEnabled){ // check menory cache First
            if(configurations.memoryCache != null ){
                Bitmap bitmapToSet = configurations.memoryCache.getBitmapFromMemCache(configurations.identifier) ;
                if(bitmapToSet != null ){
                    Log.i("", "jordan hale image loaded from memory") ;
                    setImageBitmapFromMemoryCache(bitmapToSet , configurations.identifier) ;
                }
                else  // must download it
                    downloadImage(imageUrl) ;

            }else { // must download it
                downloadImage(imageUrl) ;
            }
        }else{
            downloadImage(imageUrl) ;
        }


    }

    /**
     * download the image from the url, cancelling any running download
     * @param urlToDownload
     */
    public void downloadImage(String urlToDownload ){
        if(urlToDownload != null && urlToDownload.length() > 0 ){
            if(imageDownloader == null ){
                imageDownloader = new ImageDownloader() ;
                imageDownloader.download(urlToDownload, MYRoundedImageView.this ,(Activity)mContext  , configurations.identifier , configurations.sampleSize  ) ;
            }else{
                // cancel and download again
                imageDownloader.cancel() ;
                imageDownloader.download(urlToDownload, MYRoundedImageView.this ,(Activity)mContext  , configurations.identifier , configurations.sampleSize  ) ;
            }
        }
    }
    /**
     * save the bitmap to the disk cache in the background
     * @param bitmap
     */
    public void saveImageToInternalSorage(Bitmap bitmap){
        new SaveImageToCache((Activity)mContext, configurations ,  bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * load the bitmap from cache
     */
    public void loadImageFromStorage(){
        new GetImageFromCache((Activity)mContext, configurations , MYRoundedImageView.this  ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    /**
     * Recieve the image downloaded from cache or Donwloaded from the Internet  
     */
    public Bitmap getImageBitmap() {
        return this.bitmap;
    }
    /**
     * get the image downloaded from the Internet to be saved to the cache
     * then Set it to ImageView;
     * it has a boolean if it is set to the view for record keeping Descision
     */
    @Override
    public void ImageDownloaded(Bitmap originalBitmap , Bitmap scaledBitmap, Object identifier ,
            String theUrl ) {
        Log.i("", "jordan hale image downloaded" + (originalBitmap== null) + " " + identifier ) ;
        if(originalBitmap != null ){ // we have the image
            if(configurations.isDiskCacheEnabled)
                saveImageToInternalSorage( originalBitmap ) ;
        }else{ 
            if(configurations.fallBackImageResourceId > 0  )
                setImageResource(configurations.fallBackImageResourceId) ;
            if(!theUrl.equals(configurations.fallBackUrl))
                downloadImage(configurations.fallBackUrl) ;
        }
         // Unlike MYImageView, setToImageView is ignored here. Every result, including a null one,
         // goes through setImageBitmapAfterLoadComplete.
         setImageBitmapAfterLoadComplete(scaledBitmap, identifier, true) ;
    }
    /**
     * load from Cache to ImageView
     */
    @Override
    public void ImageLoadedFromCache(Bitmap loadedBitmap , Object identifier ) {
        Log.i("", "jordan hale image loaded from cache") ;
         setImageBitmapAfterLoadComplete(loadedBitmap, identifier, false) ;
    }

    /**
     * Set the image when it is downloaded from cache into the view
     * @param loadedBitmap
     */
    public void setImageBitmapAfterLoadComplete(Bitmap loadedBitmap , Object identifier , boolean afterDownLoad ){
        if(loadedBitmap != null  ){ // can be set to image
            cacheImage(identifier, loadedBitmap);
            // check if they are matching
            if(CompareTwoObjects.compare(identifier , configurations.identifier )){
                this.bitmap=  loadedBitmap ;
                if(configurations.needsScaling)
                    setImageBitmapAccourdingToScaleType(loadedBitmap);
                else
                    setImageBitmap(loadedBitmap);
            }else{
                cacheImage(identifier, loadedBitmap);
                // The bitmap is recycled only when no memory cache can be holding it.
                if( ! configurations.isMemoryCacheEnabled ){
                    if(  ! loadedBitmap.isRecycled())
                        loadedBitmap.recycle();
                }
            }
        }
        // The listener fires after the bitmap is handed over. When scaling is on, the actual
        // setImageBitmap is still posted and may run later.
        if(imageLoadedIntoView != null )
            imageLoadedIntoView.imageDownloadedAndSetToView(configurations, loadedBitmap != null, afterDownLoad);
    }
    /**
     * set the image got From Memory Cache
     * @param loadedBitmap
     * @param identifier
     */
    public void setImageBitmapFromMemoryCache(Bitmap loadedBitmap , Object identifier ){
        if(imageLoadedIntoView != null )
            imageLoadedIntoView.imageDownloadedAndSetToView(configurations, loadedBitmap != null, false);
        if(CompareTwoObjects.compare(identifier , configurations.identifier )){
            this.bitmap=  loadedBitmap ;
            if(configurations.needsScaling)
                setImageBitmapAccourdingToScaleType(loadedBitmap);
            else
            	setImageBitmap(loadedBitmap);
        }else{
            Log.i("", "they are not equal ") ;
        }
    }

    // caching bitmap
    /**
     * add the bitmap  
     * @param identifierObject
     * @param imageBitmap
     */
    public void cacheImage(Object identifierObject , Bitmap imageBitmap ){
        if(configurations.isMemoryCacheEnabled && imageBitmap != null && configurations.memoryCache != null   )
            configurations.memoryCache.addBitmapToMemoryCache(identifierObject, imageBitmap) ;
    }

	public void setImageBitmapAccourdingToScaleType( final Bitmap  bm){
        if(configurations.scaleToAspectRatio){
            // Both branches are posted, so this can be called from any thread. The bitmap appears
            // only once the UI thread runs the task.
            post(new Runnable() {
                @Override
                public void run() {
                	setScaleType(ScaleType.CENTER_INSIDE);
                	setImageBitmap(MyImageScaler.getScaledBitmapToAspectRatio(bm, MYRoundedImageView.this ));
                }
            });
          
        }else{
        	post(new Runnable() {
                @Override
                public void run() {
                	 Log.i("", "setting the scale type to " + MYRoundedImageView.this.configurations.scaleType) ;
                     setScaleType( MYRoundedImageView.this.configurations.scaleType );
                     setImageBitmap(bm);
                }
            });
            
        }

    }
    
    /********************************************************************************/
    @Override
	protected void onDraw(Canvas canvas) {
    	
		 // super.onDraw is never called, so ImageView's own matrix, scale type and padding play no
		 // part. The bitmap is always stretched to the full view size.
		 Drawable drawable = getDrawable();

		 // Nothing is drawn without a drawable or before the view has a size.
		 if (drawable == null) {
			 return;
		 }

		 if (getWidth() == 0 || getHeight() == 0) {
			 return;
		 }
		 // Assumes a BitmapDrawable. Any other drawable, such as a shape or vector fallback set
		 // through setImageResource, throws ClassCastException here.
		 Bitmap b = ((BitmapDrawable) drawable).getBitmap() ;
		 Bitmap bitmap = null;
		 // A recycled bitmap is skipped, since drawing one throws.
		 if (b != null && !b.isRecycled()){
			 // A fresh mutable ARGB_8888 copy is made on every draw.
			 bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		 }

		 int w = getWidth(), h = getHeight();
		 if(bitmap != null ){
			 Bitmap roundBitmap =  getCroppedBitmap(bitmap, w, h);
			 canvas.drawBitmap(roundBitmap, 0, 0 , null);
			 
		 }
	}

	/**
	 * radius to use for the round rectangle
	 * @param radius
	 */
	public void setEdgeRadius(Float radius){
		// Takes pixels. A null argument throws NullPointerException on unboxing.
		edgeRadius = radius ;
	}
	/**
	 * set the strike width to be used for the 
	 * rounded corners 
	 * @param size
	 */
	public void setStrikeSize(int size){
		strikeWidth = size ;
	}

	/**
	 * curve the edges and draw the corners around the image 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap, int width, int height){
		Bitmap sbmp;

		  // Rescaled without filtering, and only when the size differs from the view.
		  if(bitmap.getWidth() != width || bitmap.getHeight() != height)
		     sbmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
		  else
		     sbmp = bitmap;
		  Bitmap output = Bitmap.createBitmap(width,
		     height, Bitmap.Config.ARGB_8888);
		  Canvas canvas = new Canvas(output);

		  final Paint paint = new Paint();
		  final Rect rect = new Rect(0, 0, width, height);
		  final RectF rectF = new RectF(rect);

		  paint.setAntiAlias(true);
		  paint.setFilterBitmap(true);
		  paint.setDither(true);
		  // This opaque rounded shape acts as a mask, and only its alpha matters to the next step.
		  // A radius of 0 gives square corners.
		  canvas.drawRoundRect(rectF, edgeRadius, edgeRadius, paint);


		  // SRC_IN keeps the image only where the mask was drawn, which cuts off the corners. This
		  // works only if the mask is drawn first.
		  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		  canvas.drawBitmap(sbmp, rect, rect, paint);

		  final Rect rectB = new Rect(0, 0, width, height);
		  final RectF borderRect = new RectF(rectB);


		  // The paint still carries SRC_IN, so the border lands only on pixels already covered
		  // inside the rounded shape and takes their alpha.
		  paint.setColor(strokeColor );
		  paint.setStyle(Paint.Style.STROKE);
		  // The stroke is centred on the view edge, so the outer half is cut off: a width of 4
		  // shows 2 pixels.
		  paint.setStrokeWidth(strikeWidth);
		  canvas.drawRoundRect(borderRect, edgeRadius, edgeRadius, paint);

		  return output;
		}
}
