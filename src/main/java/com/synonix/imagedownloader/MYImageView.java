package com.synonix.imagedownloader;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * 
 * a custom Image view used to manipulate a view and set a url
 * with local cache and memory cache because of that you have to have the app requiring the following
 * 1.Reading storage data permission
 * 2.writing to storage Data Permission 
 * 3.reading the internet permission
 *
 */
public class MYImageView extends ImageView implements ImageDownloadListener {
    /**
     * Cast to Activity wherever loading or caching starts, so it must be an Activity or those
     * calls throw ClassCastException; setmContext can supply one.
     */
    private Context mContext;
    private MyImageViewConfiguration configurations = new MyImageViewConfiguration () ;
    private Bitmap bitmap ;
    private ImageLoadedAndSetToView imageLoadedIntoView ;
    private ImageDownloader imageDownloader ;

    // Required functions
    public MYImageView(Context context) {
        // This constructor reads no attributes, so nothing loads until setImageUrl is called.
        super(context);
        this.mContext = context ;
    }

    public MYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context ;
        initializeVariables(this.mContext , attrs) ;
    }

    public MYImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context ;
        initializeVariables(this.mContext , attrs) ;

    }
    
    /**
     * Swapping the configuration does not reload anything; call setImageUrl afterwards for it to
     * take effect.
     */
    public void setImageConfiguration(MyImageViewConfiguration configurations){
        this.configurations = configurations ;
    }

    public MyImageViewConfiguration getImageViewConfiguration( ){
        return this.configurations  ;
    }
    // end of the required functions
    private void initializeVariables(Context context, AttributeSet attrs){
        // Runs during inflation with the default configuration, because setImageConfiguration
        // cannot have been called yet.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.image_with_url, 0, 0);
        try {
            String imageUrl = ta.getString(R.styleable.image_with_url_image_url);
            // A missing image_url attribute gives null, which downloadImage ignores.
            setImageUrl(imageUrl) ;
        } finally {
            // Recycled in finally so the TypedArray is returned even if setImageUrl throws.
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
        // Cache lookups key on configurations.identifier, not on imageUrl. The identifier must
        // change along with the URL, or the cached image of the previous one is shown.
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
     * sets the activity used for downloading and caching
     * @param context
     */
    public void setmContext(Activity context){
        mContext = context ;
    }
    /**
     * download the image from the url, cancelling any running download
     * @param urlToDownload
     */
    public void downloadImage(String urlToDownload ){
        // Null or empty URLs start nothing, and an unset fallBackUrl is one of these.
        if(urlToDownload != null && urlToDownload.length() > 0 ){
            if(imageDownloader == null ){
                imageDownloader = new ImageDownloader() ;
                imageDownloader.download(urlToDownload, MYImageView.this ,(Activity)mContext  , configurations.identifier , configurations.sampleSize  ) ;
            }else{
                // cancel and download again
                imageDownloader.cancel() ;
                imageDownloader.download(urlToDownload, MYImageView.this ,(Activity)mContext  , configurations.identifier , configurations.sampleSize  ) ;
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
        new GetImageFromCache((Activity)mContext, configurations , MYImageView.this  ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
        // Only the original bitmap is written to disk; the scaled one is what gets shown and
        // memory-cached.
        if(originalBitmap != null ){ // we have the image
            if(configurations.isDiskCacheEnabled)
                saveImageToInternalSorage( originalBitmap ) ;
        }else{ 
            // A resource id of 0 or less means no fallback image.
            if(configurations.fallBackImageResourceId > 0  )
                setImageResource(configurations.fallBackImageResourceId) ;
            // The retry is skipped when the failed URL already was the fallback, so a broken
            // fallback cannot loop forever.
            if(!theUrl.equals(configurations.fallBackUrl))
                downloadImage(configurations.fallBackUrl) ;
        }
        // With setToImageView off, neither the listener nor the memory cache sees the result.
        if(configurations.setToImageView)
            setImageBitmapAfterLoadComplete(scaledBitmap, identifier, true) ;
    }
    /**
     * load from Cache to ImageView
     */
    @Override
    public void ImageLoadedFromCache(Bitmap loadedBitmap , Object identifier ) {
        Log.i("", "jordan hale image loaded from cache") ;
        if(configurations.setToImageView)
            setImageBitmapAfterLoadComplete(loadedBitmap, identifier, false) ;
    }

    /**
     * Set the image when it is downloaded from cache into the view
     * @param loadedBitmap
     */
    public void setImageBitmapAfterLoadComplete(Bitmap loadedBitmap , Object identifier , boolean afterDownLoad ){
        // The listener fires before the bitmap is applied, and success means only that
        // loadedBitmap is non-null.
        if(imageLoadedIntoView != null )
            imageLoadedIntoView.imageDownloadedAndSetToView(configurations, loadedBitmap != null, afterDownLoad);
        if(loadedBitmap != null  ){ // can be set to image
            cacheImage(identifier, loadedBitmap);
            // check if they are matching
            if(CompareTwoObjects.compare(identifier , configurations.identifier )){
                // Memory-cache hits do not update this field, so getImageBitmap can still return
                // an earlier image after one.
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
        // Does nothing unless memory caching is enabled and a cache object is set.
        if(configurations.isMemoryCacheEnabled && imageBitmap != null && configurations.memoryCache != null   )
            configurations.memoryCache.addBitmapToMemoryCache(identifierObject, imageBitmap) ;
    }

    public void setImageBitmapAccourdingToScaleType( final Bitmap  bm){
        if(configurations.scaleToAspectRatio){
            // Posted so it runs on the UI thread after work already queued there. The other branch
            // runs at once, so it must be called on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    setScaleType(ScaleType.CENTER_INSIDE);
                    setImageBitmap(MyImageScaler.getScaledBitmapToAspectRatio(bm, MYImageView.this ));
                }
            });
          
        }else{
            setScaleType( configurations.scaleType );
            setImageBitmap(bm);
        }

    }

}
