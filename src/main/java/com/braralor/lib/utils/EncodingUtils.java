/*
 * Static helpers that turn camera data into usable forms: Base64 text from raw bytes or from a
 * JPEG-compressed bitmap, an RGB_565 bitmap from an NV21 frame, a preview size chosen against the
 * screen, and a detection rectangle inside the preview. The methods share no state and may be
 * called in any order. getSizeForPreviewSize reorders the list it gets from the camera parameters
 * in place before choosing from it.
 */
package com.braralor.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class EncodingUtils {
    private static final String TAG = "EncodingUtils";


    /**
     * Private so the class is only used through its static methods.
     */
    private EncodingUtils() {
    }

    /**
     * 用Base64编码字节数组
     */
    public static String encodedInBase64(byte[] bytes) {
        // Base64.DEFAULT wraps the output into lines, so the string contains newlines.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 把bitmap转成Base64后的String
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap yields the empty string, not null.
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; any alpha channel is dropped.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so the bytes are still readable
                // here.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把yuv转成bitmap
     */
    public static Bitmap toBitmap565(byte[] nv21, int width, int height) {
        // nv21 must hold width*height*3/2 bytes; null strides let YuvImage derive them from the
        // width.
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, os);// 100--JPG图片的质量[0-100],数值越大，质量越高
        byte[] jpegData = os.toByteArray();
        //用RGB_565就可以减少图片使用的内存，使用ALPHA_8，RGB_565及ARGB_4444可以减少图片的使用内容，降低图片的质量。
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // decodeByteArray returns null if the JPEG bytes cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bitmapFactoryOptions);
        try {
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Camera.Size getSizeForPreviewSize(Context context, Camera.Parameters params) {
        List<Camera.Size> supportedSizes = params.getSupportedPreviewSizes();
        // 由小到大排序
        for (int i = supportedSizes.size() - 1; i >= 0; i--) {
            for (int j = 0; j < i; j++) {
                if (supportedSizes.get(j).width > supportedSizes.get(j + 1).width) {
                    Camera.Size size = supportedSizes.get(j + 1);
                    supportedSizes.set(j + 1, supportedSizes.get(j));
                    supportedSizes.set(j, size);
                }
            }
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenResolution = new Point(display.getWidth(), display.getHeight());
        // The bound i > 0 means index 0, the narrowest size, is never checked here or in the next
        // two loops.
        for (int i = (supportedSizes.size() - 1); i > 0; i--) {
            // Ratios match if exactly equal or if the width scaled to the screen height lands
            // within 50 pixels of the screen width. On a 1920x1080 screen, 1280x720 matches (1.778
            // both) but fails the next test; 1920x1080 matches and is returned.
            if ((((supportedSizes.get(i).width * 1.0) / (supportedSizes.get(i).height) == screenResolution.x * 1.0 / screenResolution.y) ||
                    (Math.abs(supportedSizes.get(i).width * 1.0 / supportedSizes.get(i).height * screenResolution.y - screenResolution.x) < 50))) {
                // The size must cover the screen in both dimensions.
                if (supportedSizes.get(i).width >= screenResolution.x && supportedSizes.get(i).height >= screenResolution.y) {
                    return supportedSizes.get(i);
                }
            }
        }

        // 没有比例匹配的分辨率时，按从大到小的顺序找长宽都不超过屏幕的分辨率
        for (int i = (supportedSizes.size() - 1); i > 0; i--) {
            // Checked from widest down, so this is the widest size fitting inside the screen.
            if ((supportedSizes.get(i).width <= screenResolution.x) && (supportedSizes.get(i).height <= screenResolution.y)) {
                return supportedSizes.get(i);
            }
        }

        // 没有找到最合适的android分辨率，使用宽度不超过屏幕宽度、但又最接近屏幕宽度的
        for (int i = (supportedSizes.size() - 2); i > 0; i--) {
            // Starting at size-2 keeps i+1 in range; this picks the size whose width is at most
            // the screen width while the next wider one reaches it.
            if ((supportedSizes.get(i).width <= screenResolution.x) && (screenResolution.x <= supportedSizes.get(i + 1).width)) {
                return supportedSizes.get(i);
            }
        }

        // 如果还是没有找到，就只能找一个宽度不大于640的分辨率了，但是可能找不到
        for (int i = (supportedSizes.size() - 1); i >= 0; i--) {
            if (supportedSizes.get(i).width <= 640) {
                return supportedSizes.get(i);
            }
        }
        return null;
    }

    /**
     * 计算检测框在预览中的位置
     */
    public static Rect getFramingRectInPreview(Point previewResolution) {
        int previewFrameTop = 0, previewFrameLeft = 0, previewFrameWidth = 0, previewFrameHeight = 0;
        int rectLeft = 0;
        int rectRight = 0;
        int rectTop = 0;
        int rectBottom = 0;
        // Multiplication binds before the shift, so this is (y*203)>>7, about y*1.586. For a
        // 1920x1080 preview, 1712 < 1920, so the frame is height-driven: top 180, height 720, width
        // 1141, left 389.
        if (previewResolution.y * 203 >> 7 < previewResolution.x) {
            // Margins of a sixth above and below leave a frame two thirds of the preview height.
            previewFrameTop = (previewResolution.y / 6);
            previewFrameHeight = previewResolution.y - (previewFrameTop << 1);

            previewFrameWidth = previewFrameHeight * 203 >> 7;

            /// 预览框左边距
            previewFrameLeft = (previewResolution.x - previewFrameWidth) >> 1;
            rectLeft = previewFrameLeft;

            // Subtracting 1 makes right and bottom inclusive, so Rect.width() reports one less
            // than previewFrameWidth.
            rectRight = rectLeft + previewFrameWidth - 1;
            rectTop = previewFrameTop;

            rectBottom = previewFrameTop + previewFrameHeight - 1;
        } else {

            // Tall preview, e.g. 720x1280: 1141 >= 720, so left 120, width 480, height 480*81>>7 =
            // 303, top (1280-303)>>1 = 488.
            previewFrameLeft = (previewResolution.x / 6);
            previewFrameWidth = previewResolution.x - (previewFrameLeft << 1);

            previewFrameHeight = previewFrameWidth * 81 >> 7;
            previewFrameTop = (previewResolution.y - previewFrameHeight) >> 1;

            rectLeft = previewFrameLeft;
            rectRight = rectLeft + previewFrameWidth - 1;
            rectTop = previewFrameTop;
            rectBottom = rectTop + previewFrameHeight - 1;
        }

        Rect rect = new Rect();
        rect.left = rectLeft;
        rect.right = rectRight;
        rect.top = rectTop;
        rect.bottom = rectBottom;

        Log.i(TAG, "getFramingRectInPreview: left = " + rect.left + ", right = " + rect.right + ", top = " + rect.top + ", bottom = " + rect.bottom);

        return rect;
    }

}
