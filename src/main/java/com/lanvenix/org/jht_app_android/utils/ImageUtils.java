/*
 * Prepares, uploads and shows images. An upload runs imgSave or imgOneSave, then localPath picks a
 * file, compImg or comImgsToString scale it through decodeSampled and writeJpeg into a cache copy,
 * and upload posts it and hands the returned URL back through UploadCallBack, where it is stored
 * in ImageItem.imgUrl. imgSave chains uploads by calling itself from each success callback, so
 * files go up one at a time and an error ends the chain. loadScrollImg builds the thumbnail strip
 * from the same items, preferring server URLs over local files.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image helpers: display options, compression, upload of picked images, round shapes, the
 * horizontal thumbnail strip of the detail screens and the camera result path.
 */
public class ImageUtils {

    /**
     * Called once the images have been uploaded.
     */
    public interface ImageCallback {
        void callBack();
    }

    private static final String UPLOAD_URL = "imgUpload";
    /**
     * Longest side, in pixels, of an image compressed for the image list.
     */
    private static final float LIST_MAX_SIDE = 1280f;
    /**
     * Side of one thumbnail in the strip, in dp.
     */
    private static final int STRIP_THUMB_DP = 80;

    /**
     * Options for ImageLoader.displayImage: a loading placeholder, an error image for empty or
     * failed URIs, memory and disk caching, EXIF rotation and RGB_565 decoding.
     */
    public static DisplayImageOptions initImgOptions() {
        // A new options object per call; loadScrollImg asks for one per thumbnail.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader24)
                .showImageForEmptyUri(R.drawable.loader_error)
                .showImageOnFail(R.drawable.loader_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Same as the seven-argument form with the default loading text.
     */
    public static void imgSave(Activity activity, List<ImageItem> items, int index, String types, int maxKb, ImageCallback callBack) {
        // A null loadingText makes the seven-argument form build the per-image progress text.
        imgSave(activity, items, index, types, maxKb, callBack, null);
    }

    /**
     * Uploads, one after the other from index, every item that has a local file and no imgUrl yet;
     * each is compressed to about maxKb kilobytes first and its returned URL stored in imgUrl.
     * Items with an imgUrl (already on the server) or without a local file are kept as they are.
     * callBack runs once the end of the list is reached. A missing file, a server error or a
     * failed request shows a toast and stops the chain, so callBack is not called then.
     * A blank loadingText shows "正在上传图片(n/total)..." while each upload runs.
     */
    public static void imgSave(final Activity activity, final List<ImageItem> items, int index, final String types, final int maxKb,
                               final ImageCallback callBack, final String loadingText) {
        int i = index;
        // Items that already carry an imgUrl, or have no path at all, are stepped over here
        // without any request.
        while (items != null && i < items.size() && !needsUpload(items.get(i))) {
            i++;
        }
        // Reaching the end, also with a null list or an index past the end, is the only place the
        // chain calls back.
        if (items == null || i >= items.size()) {
            callBack.callBack();
            return;
        }
        final ImageItem item = items.get(i);
        // next is both the 1-based position in the progress text and the index the following call
        // starts from; e.g. three items with the first already uploaded and index 0 give i = 1 and
        // "正在上传图片(2/3)...".
        final int next = i + 1;
        String path = localPath(item);
        // An item whose paths name no non-empty file stops the chain here.
        if (path == null) {
            toast(activity, "文件不存在!");
            return;
        }
        String text = StringUtils.isBlank(loadingText) ? "正在上传图片(" + next + "/" + items.size() + ")..." : loadingText;
        // The next imgSave runs inside the success callback, so each upload starts only after the
        // previous one has returned its URL.
        upload(activity, types, comImgsToString(path, maxKb), text, new UploadCallBack() {
            @Override
            public void onUploaded(String url) {
                // Setting imgUrl before recursing makes needsUpload skip this item if the list is
                // walked again.
                item.imgUrl = url;
                imgSave(activity, items, next, types, maxKb, callBack, loadingText);
            }
        });
    }

    /**
     * Uploads one cover image scaled to fit width x height pixels and about maxKb kilobytes, stores
     * the URL in item.imgUrl and calls back. An item without a local file keeps its imgUrl and is
     * answered at once. Errors show a toast and do not call back.
     */
    public static void imgOneSave(Activity activity, final ImageItem item, String types, int maxKb, float width, float height,
                                  final ImageCallback callBack) {
        // Only an item with no path at all is answered without uploading; one whose paths point to
        // missing files gets the toast below.
        if (StringUtils.isBlank(item.sourcePath) && StringUtils.isBlank(item.thumbnailPath)) {
            callBack.callBack();
            return;
        }
        String path = localPath(item);
        if (path == null) {
            toast(activity, "文件不存在!");
            return;
        }
        // The cover uses the caller's box instead of the 1280-pixel limit of list images.
        upload(activity, types, compImg(path, maxKb, width, height), "正在压缩封面图...", new UploadCallBack() {
            @Override
            public void onUploaded(String url) {
                item.imgUrl = url;
                callBack.callBack();
            }
        });
    }

    /**
     * Writes a copy of the image file scaled to fit width x height and compressed to about maxKb
     * kilobytes, and returns the copy's path. An image that cannot be read or written gives back
     * path itself, so the original is uploaded instead.
     */
    public static String compImg(String path, int maxKb, float width, float height) {
        // Decoding at a sample size first keeps large camera photos from being loaded at full
        // size.
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap == null) {
            return path;
        }
        // On a failed write the source file is returned, uncompressed.
        String copy = compImg(bitmap, maxKb, width, height);
        return copy == null ? path : copy;
    }

    /**
     * Same for a bitmap in memory; null when the bitmap is null or the file cannot be written.
     */
    public static String compImg(Bitmap bitmap, int maxKb, float width, float height) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio fits both sides into the box; e.g. 4000x3000 into 1280x1280 gives
        // min(0.32, 0.4267) = 0.32 and 1280x960.
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        Bitmap scaled = bitmap;
        // Images already inside the box are not enlarged, only re-encoded.
        if (scale < 1) {
            // Math.max(1, ...) keeps a very thin image from being scaled to zero pixels.
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return writeJpeg(scaled, maxKb);
    }

    /**
     * Compressed copy of a picked image for upload: longest side at most 1280 pixels, about maxKb
     * kilobytes. Returns the copy's path, or path itself when it cannot be made.
     */
    public static String comImgsToString(String path, int maxKb) {
        // Both limits are 1280, so the longer side decides: a 3000x4000 portrait becomes 960x1280.
        return compImg(path, maxKb, LIST_MAX_SIDE, LIST_MAX_SIDE);
    }

    /**
     * A size x size round image cut from the centre of bitmap; null for a null bitmap.
     */
    public static Bitmap createCircleImage(Bitmap bitmap, int size) {
        // A size of zero or less also gives null, as createBitmap needs positive sides.
        if (bitmap == null || size <= 0) {
            return null;
        }
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as the mask; with SRC_IN the bitmap drawn next keeps only the
        // pixels over it.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The largest centred square is cut out; e.g. 300x200 gives side 200, left 50 and top 0,
        // and that square is then stretched to size x size.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return target;
    }

    /**
     * A copy of bitmap with corners rounded by pixels; null for a null bitmap.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // As in createCircleImage, the rounded rectangle is the mask that SRC_IN cuts the bitmap
        // to.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return target;
    }

    /**
     * Appends one thumbnail per image to layout (the strip is not cleared first). images may hold
     * ImageItems (imgUrl, else the local file) or URL strings; entries with nothing to show are
     * left out. Tapping a thumbnail opens the full-screen viewer at that image. imgJty, the arrow
     * beside the strip, is shown only when there are images and opens the viewer at the first one.
     * A null imageLoader uses the shared ImageLoader.
     */
    public static void loadScrollImg(final Activity activity, ImageLoader imageLoader, LinearLayout layout, List<?> images, ImageView imgJty) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // The filtered list is also what the viewer gets, so a thumbnail's position is its index
        // there, with skipped entries not counted.
        final ArrayList<Object> shown = new ArrayList<Object>();
        if (images != null) {
            for (Object image : images) {
                if (toUri(image) != null) {
                    shown.add(image);
                }
            }
        }
        // dp to pixels; e.g. 80 dp at density 2.0 gives 160 pixels per side.
        int size = Math.round(STRIP_THUMB_DP * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < shown.size(); i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // Padding is in raw pixels, not dp.
            imageView.setPadding(5, 5, 5, 5);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(toUri(shown.get(i)), imageView, initImgOptions());
            // A final copy of i for the click listener.
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImgActivity.onIntent(activity, shown, position);
                }
            });
            layout.addView(imageView);
        }
        if (imgJty != null) {
            // The listener below is set even when the arrow is hidden.
            imgJty.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
            imgJty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImgActivity.onIntent(activity, shown, 0);
                }
            });
        }
    }

    /**
     * Same for a JSON array of URL strings.
     */
    public static void loadScrollImg(Activity activity, ImageLoader imageLoader, LinearLayout layout, JSONArray images, ImageView imgJty) {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; images != null && i < images.length(); i++) {
            // optString gives each element as text; entries that are not valid URLs are then
            // dropped by toUri.
            urls.add(images.optString(i));
        }
        loadScrollImg(activity, imageLoader, layout, urls, imgJty);
    }

    /**
     * The picture the camera just took, as a new ImageItem: the popup's recorded path, or the
     * newest photo in the gallery when the popup has none.
     */
    public static ImageItem toPathByImageItem(Activity activity, PopupWindowsImg popupWindowsImg) {
        // A missing popup is treated like a popup without a path.
        String path = popupWindowsImg == null ? null : popupWindowsImg.path;
        return toPathByImageItem(activity, path);
    }

    /**
     * A new ImageItem whose sourcePath is path, or the newest photo in the gallery when path is
     * blank.
     */
    public static ImageItem toPathByImageItem(Activity activity, String path) {
        ImageItem item = new ImageItem();
        // When the media store has no image either, sourcePath stays null.
        item.sourcePath = StringUtils.isBlank(path) ? toSamsungImgPath(activity) : path;
        return item;
    }

    /**
     * Path of the newest image in the media store. Some phones (Samsung among them) return no data
     * to onActivityResult after the camera, so the photo is looked up there. null when there is
     * none or it cannot be read.
     */
    public static String toSamsungImgPath(Activity activity) {
        Cursor cursor = null;
        try {
            // Sorted newest first by DATE_ADDED, with the higher _ID winning a tie.
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DATA, the only column asked for: the file path.
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // No permission to read the media store.
            LogUtils.e("ImageUtils", "media store: " + e);
        } finally {
            if (cursor != null) {
                // Closed in finally, so the early return above also releases the cursor.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Receives the URL of an uploaded image.
     */
    private interface UploadCallBack {
        void onUploaded(String url);
    }

    /**
     * Posts one file to the upload endpoint with the image type and the user id. Only ErrorCode 0
     * with an img_url reaches cb; anything else shows a toast.
     */
    private static void upload(final Activity activity, String types, String path, String loadingText, final UploadCallBack cb) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("types", types);
        // The value of JHTApplication.userid() is sent with every upload.
        map.put("userid", JHTApplication.userid());
        // The file to send is given by its path under the ParamApi.UPLOADIMG key.
        map.put(ParamApi.UPLOADIMG, path);
        RestService restService = new RestServiceImpl();
        restService.postImg(activity, UPLOAD_URL, map, new RequestCallBackController() {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // message is read first, so a response without it ends in the generic failure
                    // toast, even with ErrorCode 0.
                    String message = response.getString("message");
                    if (response.getInt("ErrorCode") == 0) {
                        // Only here does the chain continue; every other branch ends it without a
                        // callback.
                        cb.onUploaded(response.getString("img_url"));
                    } else {
                        toast(activity, message);
                    }
                } catch (JSONException e) {
                    // Any missing field, including img_url, lands here.
                    toast(activity, "图片上传失败");
                }
            }

            @Override
            public void onRequestError(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                toast(activity, "图片上传失败,请稍后再试");
            }
        }, loadingText);
    }

    private static boolean needsUpload(ImageItem item) {
        // An item needs uploading when it has no imgUrl yet and at least one local path; whether
        // the file exists is checked later by localPath.
        return item != null && StringUtils.isBlank(item.imgUrl)
                && (!StringUtils.isBlank(item.sourcePath) || !StringUtils.isBlank(item.thumbnailPath));
    }

    /**
     * The existing local file of an item: the source image, else its thumbnail; null when neither
     * file exists.
     */
    private static String localPath(ImageItem item) {
        // The source image comes first; the thumbnail is the fallback.
        String[] paths = new String[]{item.sourcePath, item.thumbnailPath};
        for (String path : paths) {
            if (!StringUtils.isBlank(path)) {
                File file = new File(path);
                // An empty file counts as missing.
                if (file.exists() && file.length() > 0) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * What ImageLoader shows for one strip entry, or null when there is nothing to show.
     */
    private static String toUri(Object image) {
        if (image instanceof ImageItem) {
            ImageItem item = (ImageItem) image;
            // Only a valid URL wins; a blank or malformed imgUrl falls through to the local files.
            if (URLUtil.isValidUrl(item.imgUrl)) {
                return item.imgUrl;
            }
            if (!StringUtils.isBlank(item.thumbnailPath)) {
                return "file://" + item.thumbnailPath;
            }
            if (!StringUtils.isBlank(item.sourcePath)) {
                return "file://" + item.sourcePath;
            }
            return null;
        }
        // The viewer accepts only URL strings besides ImageItems.
        if (image instanceof String && URLUtil.isValidUrl((String) image)) {
            return (String) image;
        }
        return null;
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least
     * width x height; null when it is not an image.
     */
    private static Bitmap decodeSampled(String path, float width, float height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubling stops before either side would drop below the box; e.g. 4000x3000 for 1280x1280
        // gives sample 2 and a 2000x1500 bitmap, because 4000 / 4 = 1000 is too small.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes at that sample size, so each doubling roughly halves width and
        // height.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * JPEG quality goes down from 90 in steps of 10 until the data fits maxKb or quality 10 is
     * reached. The file goes to the app's cache; null when it cannot be written.
     */
    private static String writeJpeg(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // At most nine encodings: quality 90, 80, ..., 10. The limit is maxKb * 1024 bytes, e.g.
        // 200 KB is 204800; an image still over it at quality 10 is written anyway.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream fos = null;
        try {
            // Copies go to an "upload" folder in the app's cache directory, created on first use;
            // failing to create it gives null.
            File dir = new File(JHTApplication.getMyContext().getCacheDir(), "upload");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // createTempFile gives each copy a new unique name.
            File file = File.createTempFile("img", ".jpg", dir);
            fos = new FileOutputStream(file);
            out.writeTo(fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e("ImageUtils", "compress: " + e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e("ImageUtils", "close: " + e);
                }
            }
        }
    }

    private static void toast(Context context, String text) {
        // A null context falls back to the application context.
        Toast.makeText(context != null ? context : JHTApplication.getMyContext(), text, Toast.LENGTH_SHORT).show();
    }

}
