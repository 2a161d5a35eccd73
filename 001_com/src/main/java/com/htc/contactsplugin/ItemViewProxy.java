/*
 * Records setter calls against child view ids and replays them later onto an inflated item view
 * through reflection, pooling both the proxies and the recorded calls. A caller obtains a proxy,
 * queues calls through the typed setters, runs apply with the root view and an optional view
 * holder, and finally calls recycle, which returns the proxy and all its actions to their pools.
 * apply resolves each id to a child view, and each Action then finds a public method by name and
 * parameter type. Resolved methods are cached per view class in a static map shared by all
 * proxies. The static pools and the cache are guarded by synchronized blocks, but a proxy's own
 * action map is not.
 */
package com.htc.contactsplugin;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class ItemViewProxy {
    private static final String LOG_TAG = ItemViewProxy.class.getSimpleName();

    /**
     * One recorded call: the method name, the parameter type used for the exact lookup, and the
     * argument; instances are reused through a static pool.
     */
    static public class Action {
        public String methodName = null;
        public Object value = null;
        public Class<?> type = null;
        
        public String getMethodName() {
            return this.methodName;
        }
        
        public Object getValue() {
            return this.value;
        }
        
        public Class<?> getType() {
            return this.type;
        }
        
        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }
        
        public void setValue(Object value) {
            this.value = value;
        }
        
        public void setType(Class<?> type) {
            this.type = type;
        }
        
        /**
         * obtain takes from the front of this pool and recycle appends to it; both do so under the
         * pool's own lock.
         */
        static private ArrayList<Action> pool = new ArrayList<Action>();

        // Cache of resolved setter methods per view class
        static private HashMap<Class<? extends View>, HashMap<String, Method>> mMap = new HashMap<Class<? extends View>, HashMap<String, Method>>();

        void apply(View root) {
        	Class<? extends View> clz = root.getClass();
        	HashMap<String, Method> methodMap = null;
        	synchronized (mMap) {
        		methodMap = mMap.get(clz);
        	}
        	// The key combines the name with the type's toString, so overloads are cached apart;
        	// setInt(id, "setVisibility", 8) gives the key "setVisibility:int".
        	String key = methodName + ":" + type;
            NoSuchMethodException noSuchMethod = null;
            try {
                Method method;
                // A cache miss is resolved by exact getMethod; if that throws
                // NoSuchMethodException, control skips to the scan below.
                if (methodMap != null) {
                    method = methodMap.get(key);
                    if (method == null) {
                        method = clz.getMethod(methodName, type);
                        synchronized (methodMap) {
                            methodMap.put(key, method);
                        }
                    }
                } else {
                    method = clz.getMethod(methodName, type);
                    methodMap = new HashMap<String, Method>();

                    methodMap.put(key, method);
                    synchronized (mMap) {
                        mMap.put(clz, methodMap);
                    }
                }

                // For setText on a TextView, the span callback is cleared on the old text before
                // the call, and a new DrawableTextCallback for this view is set on the text read
                // after the call.
                if (methodName.equals("setText") && root instanceof TextView) {
                    TextView tv = (TextView) root;
                    DrawableTextCallback cb = new DrawableTextCallback(tv);
                    setUrlDrawableSpansCallback(tv.getText(), null);
                    method.invoke(root, value);
                    setUrlDrawableSpansCallback(tv.getText(), cb);
                }
                else {
                    method.invoke(root, value);
                }
                // Only NoSuchMethodException reaches the scan below; every other reflection
                // failure is wrapped in the unchecked ViewProxyException.
                return;
            } 
            catch (SecurityException e) {
                throw new ViewProxyException(e);
            } 
            catch (NoSuchMethodException e) {
                noSuchMethod = e;
            }
            catch (IllegalArgumentException e) {
                throw new ViewProxyException(e);
            } 
            catch (IllegalAccessException e) {
                throw new ViewProxyException(e);
            } 
            catch (InvocationTargetException e) {
                throw new ViewProxyException(e);
            }

            // Try to find a method that matches by assignable class type.
            Method[] methods = clz.getMethods();
            // The first public one-argument method with the right name that accepts the value
            // wins; for example, setObject with an anonymous listener records the anonymous class,
            // so exact lookup fails, and the scan finds setOnClickListener(View.OnClickListener).
            for (Method method : methods) {
                Class<?>[] methodTypes = method.getParameterTypes();
                if (method.getName().equals(methodName) && methodTypes.length == 1) {
                    // For a primitive parameter, isInstance is false even for a boxed value, so
                    // primitive setters are matched only by the exact lookup; a null value passes
                    // this test for any such method.
                    if (value == null || methodTypes[0].isInstance(value)) {
                        try {
                            // The method is cached only after a successful invoke, so a later call
                            // for this class, name and type skips the scan.
                            method.invoke(root, value);
                            // methodMap is still null when this class had no cache entry before
                            // this call.
                            if (methodMap == null) {
                                methodMap = new HashMap<String, Method>();
                                synchronized (mMap) {
                                    mMap.put(clz, methodMap);
                                }
                            }
                            synchronized (methodMap) {
                                methodMap.put(key, method);
                            }
                        } catch (IllegalArgumentException e) {
                            throw new ViewProxyException(e);
                        } catch (IllegalAccessException e) {
                            throw new ViewProxyException(e);
                        } catch (InvocationTargetException e) {
                            throw new ViewProxyException(e);
                        }
                        return;
                    }
                }
            }

            // unable to find a suitable function, rethrow the lookup failure
            throw new ViewProxyException(noSuchMethod);
        }

        /**
         * The fields are cleared so that a pooled action holds no reference to its argument; the
         * caller must not use the action after this.
         */
        void recycle() {
            methodName = null;
            type = null;
            value = null;

            synchronized (pool) {
                pool.add(this);
            }
        }

        /**
         * All three fields are overwritten, so a reused action keeps nothing from its earlier use.
         */
        static Action obtain(String methodName, Class<?> type, Object value) {

            Action action = null;
            synchronized (pool) {
                if (pool.size() > 0) {
                    action = pool.remove(0);
                }
            }

            if (action == null) {
                action = new Action();
            }

            action.methodName = methodName;
            action.type = type;
            action.value = value;
            return action;
        }
    }

    /**
     * Unchecked wrapper thrown by apply when a view id is not found or a reflective call fails.
     */
    public static class ViewProxyException extends RuntimeException {
        public ViewProxyException(String message) {
            super(message);
        }

        public ViewProxyException(Exception ex) {
            super(ex);
        }

        private static final long serialVersionUID = -1716580266092132220L;
    }

    /**
     * Set by setItemLayout and reset to -1 by recycle.
     */
    private int layout_id;
    /**
     * Returns the live map itself, so changes made by the caller change what apply replays.
     */
    public HashMap<Integer, LinkedList<Action> > getViewActions(){
        return this.attrs;
    }

    /**
     * Maps a view id to its actions in the order they were added; apply keeps that order within an
     * id, but the order across ids follows HashMap iteration.
     */
    HashMap<Integer, LinkedList<Action> > attrs = new HashMap<Integer, LinkedList<Action> >();
    private static ArrayList<ItemViewProxy> pool = new ArrayList<ItemViewProxy>();

    /**
     * A reused proxy has already been emptied by recycle.
     */
    public static ItemViewProxy obtain() {
        ItemViewProxy proxy;
        synchronized (pool) {
            if (pool.size() > 0) {
                proxy = pool.remove(0);
            } else {
                proxy = new ItemViewProxy();
            }
        }
        return proxy;
    }
    
    private ItemViewProxy() {
    }

    /**
     * Calls repeated for the same id and method are all kept and all applied, so the last one
     * added takes effect last.
     */
    private void addAction(int viewId, Action attr) {
        LinkedList<Action> actions = attrs.get(viewId);
        if (actions == null) {
            actions = new LinkedList<Action>();
            attrs.put(viewId, actions);
        }
        actions.add(attr);
    }
    
    
    /**
     * A null root does nothing. With a holder, ids are looked up in mHeldViews first, and a
     * findViewById hit is stored there so later binds skip the search. A missing view throws, and
     * by then the actions for ids visited earlier have already been applied.
     */
    public void apply(View v, HostListAdapter.ViewHolder holder){
    	if ( null != v){
    		for (int id: attrs.keySet()){
    			View vv = null;
    			if (holder != null && holder.mHeldViews != null){
	    			if (holder.mHeldViews.containsKey(id)){
	    				vv = holder.mHeldViews.get(id);
	    			}else{
	    				vv = v.findViewById(id);
	    				if ( null != vv ){
	    					holder.mHeldViews.put(id, vv);
	    				}
	    			}
    			}else{
    				vv = v.findViewById(id);
    			}
	            if (vv == null)
	            	throw new ViewProxyException("View " + id + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
	            LinkedList<Action> actions = attrs.get(id);
	            for (Action action : actions) {
	                action.apply(vv);
	            }
    			
    		}
    	}
    }

    public void setCharSequence(int viewId, String methodName, CharSequence value) {
        Action action = Action.obtain(methodName, CharSequence.class, value);
        addAction(viewId, action);
    }

    /**
     * The int is autoboxed to Integer, while int.class as the type lets the exact lookup find a
     * setter taking int.
     */
    public void setInt(int viewId, String methodName, int value) {
        Action action = Action.obtain(methodName, int.class, value);
        addAction(viewId, action);
    }

    public void setShort(int viewId, String methodName, short value) {
        Action action = Action.obtain(methodName, short.class, value);
        addAction(viewId, action);
    }

    public void setLong(int viewId, String methodName, long value) {
        Action action = Action.obtain(methodName, long.class, value);
        addAction(viewId, action);
    }

    public void setFloat(int viewId, String methodName, float value) {
        Action action = Action.obtain(methodName, float.class, value);
        addAction(viewId, action);
    }

    public void setDouble(int viewId, String methodName, double value) {
        Action action = Action.obtain(methodName, double.class, value);
        addAction(viewId, action);
    }

    public void setByte(int viewId, String methodName, byte value) {
        Action action = Action.obtain(methodName, byte.class, value);
        addAction(viewId, action);
    }

    private boolean mBackdoor = false;
    private boolean mInflateExterior = false;

    /**
     * Reads the two flags that setBoolean records; any other name yields false.
     */
    public final boolean getBoolean(String value) {
        if (value.equals("backdoor"))
            return this.mBackdoor;
        else if (value.equals("inflateExterior"))
            return this.mInflateExterior;
        else
            return false;
    }


    public void setBoolean(int viewId, String methodName, boolean value) {
        // These two names are flags stored on the proxy rather than view setters; they never
        // become actions and are reset by recycle.
        if (methodName.equals("setBackdoor")) {
            mBackdoor = value;
        }
        else if (methodName.equals("setInflateExterior")) {
            mInflateExterior = value;
        }
        else {
            // The value is boxed to the shared Boolean constants, and boolean.class is recorded
            // for the exact lookup.
            Action action = Action.obtain(methodName, boolean.class, value ? Boolean.TRUE : Boolean.FALSE);
            addAction(viewId, action);
        }
    }

    public void setChar(int viewId, String methodName, char value) {
        Action action = Action.obtain(methodName, char.class, value);
        addAction(viewId, action);
    }

    @SuppressWarnings("boxing")
    public void setObject(int viewId, String methodName, Object value) {
        // The runtime class of the value becomes the lookup type, so a subclass or an implementing
        // class usually reaches the assignable scan; use setNullity to pass null.
        Action action = Action.obtain(methodName, value.getClass(), value);
        addAction(viewId, action);
    }

    @SuppressWarnings("boxing")
    public void setNullity(int viewId, String methodName, Class<?> clazz) {
        // Records a null argument with an explicit parameter type, so the exact lookup can tell
        // overloads apart.
        Action action = Action.obtain(methodName, clazz, null);
        addAction(viewId, action);
    }

    /**
     * setText with CharSequence.class also triggers the span-callback handling in Action.apply.
     */
    public void setTextViewText(int viewId, CharSequence value) {
        setCharSequence(viewId, "setText", value);
    }

    public void setViewVisibility(int viewId, int visibility) {
        setInt(viewId, "setVisibility", visibility);
    }

    public void setTextColor(int viewId, int color) {
        setInt(viewId, "setTextColor", color);
    }

    /**
     * The listener's runtime class is recorded, so this setter is resolved by the scan on first
     * use and found in the cache after that.
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        setObject(viewId, "setOnClickListener", listener);
    }
    
    public void setOnTouchListener(int viewId, View.OnTouchListener listener) {
        setObject(viewId, "setOnTouchListener", listener);
    }

    /**
     * The id is only stored here; nothing in this class inflates it.
     */
    public void setItemLayout(int layout_id) {
        this.layout_id = layout_id;
    }

    public int getItemLayoutId() {
        return this.layout_id;
    }

    /**
     * Returns every action to the Action pool, empties the lists and the map, resets the layout id
     * and the flags, and then pools this proxy; the caller must drop its reference afterwards.
     */
    public void recycle() {

        Collection<LinkedList<Action>> ca = attrs.values();

        for (LinkedList<Action> ll : ca) {
            for (Action action : ll) {
                action.recycle();
            }
            ll.clear();
        }

        attrs.clear();
        layout_id = -1;
        mBackdoor = false;
        mInflateExterior = false;
        synchronized (pool) {
            pool.add(this);
        }
    }


    /** 
     * No-op.
     */
    @Deprecated
    public static void setUrlDrawableSpansCallback(CharSequence text, DrawableTextCallback drawableTextCallback) {
    }
    
}
