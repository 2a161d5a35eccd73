/*
 * Uploads a medium from either a File or an InputStream together with a message, and stores the
 * String result as id. Both upload overloads write the source, name and mime type into
 * UploadMediumParam and then delegate to start(message), which sets the message and runs the
 * operation. Title, target and Handler are optional and must be set before any start call.
 * UploadMediumParam moves all eight values to and from a HashMap keyed by their field names.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;
import android.os.Handler;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class UploadMedium extends FacebookOperationAdapter {
    private UploadMediumParam mParams;

    /**
     * id of the uploaded medium.
     */
    public String id;

    /**
     *
     * @param c
     *            context
     * @param a
     *            session
     */
    public UploadMedium(Context c, Auth a) {
        super(c, a, new UploadMediumParam());
        mParams = (UploadMediumParam) getParams();
    }

    /**
     * Called on its own, it runs with whatever file or stream is already in mParams, which is null
     * on a new instance.
     */
    public void start(String message) throws SocialException {
        mParams.message = message;
        super.start();
    }

    // optional parameters
    public void setTitle(String title) {
        mParams.title = title;
    }

    /**
     *
     * @param message
     * @param file
     *            The file to upload
     * @param name
     *            Name of the file
     * @param mime_type
     *            The corresponding mime type of the file
     * @throws SocialException
     */
    public void start(String message, File file, String name, String mime_type)
            throws SocialException {
        // Only file is set here; an inputstream left from an earlier call that was not recycled
        // stays in the params alongside it.
        mParams.file = file;
        mParams.mime_type = mime_type;
        mParams.name = name;
        start(message);
    }

    public void setHandler(Handler handler) {
        // The Handler is held in the params and also put in the map by getMap, so it travels with
        // the rest of the arguments.
        mParams.handler = handler;
    }

    /**
     *
     * @param message
     * @param inputstream
     *            The inputstream of the file
     * @param name
     *            Name of the file
     * @param mime_type
     *            The corresponding mime type of the file
     * @throws SocialException
     */
    public void start(String message, InputStream inputstream,
            String name, String mime_type) throws SocialException {
        // The stream is stored by reference and is neither read nor closed in this class.
        mParams.inputstream = inputstream;
        mParams.name = name;
        mParams.mime_type = mime_type;
        start(message);
    }

    public void setTargetId(String targetId) {
        mParams.targetId = targetId;
    }

    @Override
    protected void onFacebookResult(Object result) {
        // A non-String result throws ClassCastException; id stays null until a result is stored.
        id = (String) result;
    }

    public static class UploadMediumParam extends FacebookOperationParams {

        @Override
        protected void getMap(HashMap<String, Object> map) {
            // Every key is written even when its value is null, so the map always holds at least
            // these eight entries.
            map.put("message", message);
            map.put("title", title);
            map.put("targetId", targetId);
            map.put("inputstream", inputstream);
            map.put("file", file);
            map.put("mime_type", mime_type);
            map.put("name", name);
            map.put("handler", handler);
        }

        public UploadMediumParam(HashMap<String, Object> map) {
            super(map);
            // Values are cast to their field types, so a map holding, say, a String under "file"
            // throws ClassCastException; missing keys leave fields null.
            Object tmp = map.get("name");
            if (null != tmp)
                name = (String) tmp;
            tmp = map.get("targetId");
            if (null != tmp)
                targetId = (String) tmp;
            tmp = map.get("inputstream");
            if (null != tmp)
                inputstream = (InputStream) tmp;
            tmp = map.get("file");
            if (null != tmp)
                file = (File) tmp;
            tmp = map.get("title");
            if (null != tmp)
                title = (String) tmp;
            tmp = map.get("message");
            if (null != tmp)
                message = (String) tmp;
            tmp = map.get("mime_type");
            if (null != tmp)
                mime_type = (String) tmp;
            tmp = map.get("handler");
            if (null != tmp)
                handler = (Handler) tmp;
        }

        public UploadMediumParam() {
            super();
        }

        public String message;
        public String title;
        public String targetId;
        public Handler handler;
        public InputStream inputstream;
        public File file;
        public String mime_type;
        public String name;

        @Override
        public void recycle() {
            file = null;
            message = null;
            inputstream = null;
            targetId = null;
            mime_type = null;
            handler = null;
            title = null;
            name = null;

        }

    }

}
