/*
 * Times Android bitmap decoding for monitoring. Each static method mirrors one BitmapFactory
 * decode overload and adds two strings, cname and mname, for the calling class and method. Each
 * call first asks ConfigModel whether BITMAP_TYPE collection is on; if it is off, the call goes
 * straight to BitmapFactory. If it is on, IxnodorTimer is read before and after the decode, and
 * the start time, elapsed milliseconds, caller names and the label "image" go to
 * InteractionManager.insertCommonEvent. The decoded bitmap, or the null BitmapFactory returns, is
 * passed back unchanged, and the switch is re-read on every call.
 */
package com.ixnodor.agent.app.mobile.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.FileDescriptor;
import java.io.InputStream;

public class BitmapProcessor extends BitmapFactory {

    /**
     * cname and mname are not checked here; they go into the event exactly as given.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, String cname, String mname) {
        // When the bitmap switch is off, decode directly and record nothing, so the wrapper
        // adds no timing work.
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeByteArray(data, offset, length);
        }
        // The start time becomes the event's timestamp, and the duration is end minus start in the
        // timer's milliseconds: a start of 5000 and an end of 5012 records 12.
        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap =BitmapFactory.decodeByteArray(data, offset, length);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        // This runs even when the decode returned null, but if the decode throws, this line is not
        // reached and no event is stored.
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }

    /**
     * This passes opts through unchanged. With inJustDecodeBounds set, BitmapFactory returns null
     * after filling the size fields, and that bounds-only pass is still timed and recorded as an
     * image event.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, Options opts,String cname, String mname) {

        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeByteArray(data, offset, length,opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length,opts);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }

    /**
     * The file is opened and read inside the timed span, so the recorded duration covers file I/O
     * as well as decoding.
     */
    public static Bitmap decodeFile(String pathName,String cname, String mname) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeFile(pathName);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }


    public static Bitmap decodeFile(String pathName, Options opts,String cname, String mname) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeFile(pathName,opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName,opts);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd,String cname, String mname) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeFileDescriptor(fd);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }


    /**
     * When outPadding is non-null, BitmapFactory fills it for nine-patch images; this wrapper only
     * forwards it.
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, Options opts,String cname, String mname) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeFileDescriptor(fd,outPadding,opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd,outPadding,opts);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;

        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }


    /**
     * The measured time includes resolving the resource id and opening its data, not only pixel
     * decoding.
     */
    public static Bitmap decodeResource(Resources res, int id,String cname, String mname) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeResource(res,id);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResource(res,id);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }

    public static Bitmap decodeResource(Resources res, int id, Options opts,String cname, String mname) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeResource(res,id,opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResource(res,id,opts);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }

    /**
     * BitmapFactory uses value's density to scale the result; all five platform arguments are
     * forwarded in their original order.
     */
    public static Bitmap decodeResourceStream(Resources res, TypedValue value,
                                              InputStream is, Rect pad, Options opts, String cname, String mname) {

        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeResourceStream(res,value,is,pad,opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeResourceStream(res,value,is,pad,opts);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }

    /**
     * The stream is read from its current position, and this wrapper does not close it, so closing
     * stays with the caller.
     */
    public static Bitmap decodeStream(InputStream is,String cname, String mname) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeStream(is);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");
        return bitmap;
    }


    /**
     * Every wrapper follows the same order: check the bitmap switch, read the start time, decode, compute
     * the duration, insert the event, return the bitmap.
     */
    public static Bitmap decodeStream(InputStream is, Rect outPadding, Options opts, String cname, String mname) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.BITMAP_TYPE)) {
            return BitmapFactory.decodeStream(is,outPadding,opts);
        }

        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        Bitmap bitmap = BitmapFactory.decodeStream(is,outPadding,opts);
        long duration = IxnodorTimer.getIxnodorTimeMilli()-startTime;
        InteractionManager.insertCommonEvent(startTime,duration,cname,mname,"image");

        return bitmap;
    }


}
