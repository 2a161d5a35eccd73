/*
 * Finds the work (managed) profile that belongs to the current user. getUserManager fetches the
 * system service, and getCorpUserInfo walks every user through reflective AndroidUndocumentedAPIs
 * helpers, matching a managed profile to its parent. getCorpUserHandle converts the match into a
 * UserHandle.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Utils for android multi-user</p>
 */
public class UserUtils {

    /**
     * 
     * Method for {@link UserManager}.
     * @param context The {@link Context}.
     * @return {@link UserManager}. 
     */
    public static UserManager getUserManager(Context context) {
        // Returns null for a null context; that null is then passed on to the reflective helpers
        // by getCorpUserInfo.
        UserManager um = null;
        if (context != null) {
            um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        }
        return um;
    }
    
    /**
     * Get the corp user {@link Object} which is a proxy of android.os.UserInfo.
     * If there is no corp user, return null.
     * 
     * @param context
     * @return the corp user Object.
     */
    private static Object getCorpUserInfo(Context context) {
        UserManager userManager = getUserManager(context);
        // Id of the user this code runs as; a profile counts only if its parent has this id.
        int userHandle = AndroidUndocumentedAPIs.UserManagerUtils.getUserHandle(userManager);
        List<Object> userInfos =AndroidUndocumentedAPIs.UserManagerUtils.getUsers(userManager);
        
        Object corpUserInfo = null;
        Iterator<Object> iter = userInfos.iterator();
        // Stops at the first managed profile whose parent is the current user; profiles owned by
        // other users are skipped.
        while (iter.hasNext()) {
            Object userInfo = iter.next();
            boolean isCorpUser = false;
            try {
                isCorpUser = AndroidUndocumentedAPIs.UserInfoUtils.isManagedProfile(userInfo);
                int parentUserId = -1;
                if (isCorpUser) {
                    int id = AndroidUndocumentedAPIs.UserInfoUtils.getId(userInfo);
                    Object parentUserInfo = AndroidUndocumentedAPIs.UserManagerUtils
                            .getProfileParent(userManager, id);
                    // Parent lookup can yield null, in which case this entry cannot match.
                    if (parentUserInfo != null) {
                        parentUserId = AndroidUndocumentedAPIs.UserInfoUtils
                                .getId(parentUserInfo);
                    }
                    if (parentUserInfo != null && parentUserId == userHandle) {
                        corpUserInfo = userInfo;
                        break;
                    }
                }
            } catch (IllegalAccessException e) {
                continue;
            } catch (InvocationTargetException e) {
                continue;
            }
        }
        // Null when no managed profile of the current user was found.
        return corpUserInfo;
    }
    
    public static UserHandle getCorpUserHandle(Context context) {
        Object corpUserInfo = getCorpUserInfo(context);
        // corpUserInfo may be null here when no profile matched.
        return AndroidUndocumentedAPIs.UserInfoUtils.getUserHandle(corpUserInfo);
    }
}
