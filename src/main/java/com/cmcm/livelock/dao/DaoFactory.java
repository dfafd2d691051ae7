/*
 * Lazily creates one shared instance of each DAO type and hands that same instance to every later
 * caller. Each getter follows double-checked locking: it reads its volatile field without locking,
 * and only when the field is still null does it enter a block synchronized on the one shared lock,
 * check again and construct. Only the Context of the first call for a type reaches that DAO's
 * constructor; later Contexts are ignored. No code here sets a field back to null, so each DAO
 * lives as long as the class.
 */
package com.cmcm.livelock.dao;

import android.content.Context;

public final class DaoFactory {

    /**
     * Volatile so that a thread taking the unlocked fast path sees either null or a fully
     * constructed DAO, never a half-built one published early by another thread.
     */
    private static volatile KBrightAppDAO mBrightAppDAO = null;

    private static volatile LockerAppNotfiyFilterDao mLockerAppNotifyFilterDAO = null;

    private static volatile LabelNameDao mLabelNameDao = null;

    private static volatile AudioInfoDao mAudioInfoDao = null;

    private static volatile CategoryDao mCategoryDao = null;

    private static volatile MarketVideoInfoDao mMarketVideoInfoDao = null;

    private static volatile EmotionDao mEmotionDao = null;

    private static volatile CommunityVideoInfoDao mCommunityVideoInfoDao = null;

    private static volatile CommunityVideoExtraDao mCommunityVideoExtraDao = null;

    private static volatile CommentInfoDao mCommentInfoDao = null;


    /**
     * Every getter shares this one lock, so building one DAO briefly blocks the first-time
     * creation of any other type, though not reads of DAOs already built.
     */
    private static Object mLock = new Object();

    public static KBrightAppDAO getBrightAppDAO(Context context) {
        // Fast path: once the instance exists, callers return it without taking the lock.
        if (mBrightAppDAO == null) {
            synchronized (mLock) {
                // Second check inside the lock: two threads can both see null above, and without
                // this check each would build its own DAO and one would overwrite the other's.
                if (mBrightAppDAO == null) {
                    mBrightAppDAO = new KBrightAppDAO(context);
                }
            }
        }
        // Never null once construction succeeds; if the constructor throws, the field stays null
        // and the next call tries again.
        return mBrightAppDAO;
    }

    public static LockerAppNotfiyFilterDao getLockerAppNotfiyFilterDao(Context context) {
        if (mLockerAppNotifyFilterDAO == null) {
            synchronized (mLock) {
                if (mLockerAppNotifyFilterDAO == null) {
                    mLockerAppNotifyFilterDAO = new LockerAppNotfiyFilterDao(context);
                }
            }
        }

        return mLockerAppNotifyFilterDAO;
    }

    public static LabelNameDao getLabelNameDao(Context context) {
        if (mLabelNameDao == null) {
            synchronized (mLock) {
                if (mLabelNameDao == null) {
                    mLabelNameDao = new LabelNameDao(context);
                }
            }
        }

        return mLabelNameDao;
    }

    public static AudioInfoDao getAudioInfoDao(Context context) {
        if (mAudioInfoDao == null) {
            synchronized (mLock) {
                if (mAudioInfoDao == null) {
                    mAudioInfoDao = new AudioInfoDao(context);
                }
            }
        }

        return mAudioInfoDao;
    }

    public static CategoryDao getCategoryDao(Context context) {
        if (mCategoryDao == null) {
            synchronized (mLock) {
                if (mCategoryDao == null) {
                    mCategoryDao = new CategoryDao(context);
                }
            }
        }

        return mCategoryDao;
    }

    public static MarketVideoInfoDao getMarketVideoInfoDao(Context context) {
        if (mMarketVideoInfoDao == null) {
            synchronized (mLock) {
                if (mMarketVideoInfoDao == null) {
                    mMarketVideoInfoDao = new MarketVideoInfoDao(context);
                }
            }
        }

        return mMarketVideoInfoDao;
    }

    public static EmotionDao getEmotionDao(Context context) {
        if (mEmotionDao == null) {
            synchronized (mLock) {
                if (mEmotionDao == null) {
                    mEmotionDao = new EmotionDao(context);
                }
            }
        }

        return mEmotionDao;
    }

    public static CommunityVideoInfoDao getCommunityVideoInfoDao(Context context) {
        if (mCommunityVideoInfoDao == null) {
            synchronized (mLock) {
                if (mCommunityVideoInfoDao == null) {
                    mCommunityVideoInfoDao = new CommunityVideoInfoDao(context);
                }
            }
        }

        return mCommunityVideoInfoDao;
    }

    public static CommunityVideoExtraDao getCommunityVideoExtraDao(Context context) {
        if (mCommunityVideoExtraDao == null) {
            synchronized (mLock) {
                if (mCommunityVideoExtraDao == null) {
                    mCommunityVideoExtraDao = new CommunityVideoExtraDao(context);
                }
            }
        }

        return mCommunityVideoExtraDao;
    }

    public static CommentInfoDao getCommentInfoDao(Context context) {
        if (mCommentInfoDao == null) {
            synchronized (mLock) {
                if (mCommentInfoDao == null) {
                    // Same pattern as the getters above; the Context given here is used only if
                    // this is the first request for this DAO.
                    mCommentInfoDao = new CommentInfoDao(context);
                }
            }
        }

        return mCommentInfoDao;
    }


}
