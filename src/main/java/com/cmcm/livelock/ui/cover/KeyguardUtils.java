/*
 * Decides whether the device lock screen is secure and whether any SIM slot is locked, and uses
 * the answer to disable or re-enable the system keyguard through a single KeyguardLock. The
 * KeyguardManager, the KeyguardLock and the SIM result are static, shared by every caller and
 * created lazily on first use. From M on, lock type comes from KeyguardManager. Below M it comes
 * from LockPatternUtils, read directly or by reflection depending on API level. SIM states are
 * read per slot by reflection when TelephonyManager has an int-parameter getSimState, and
 * otherwise through numbered phone services.
 */
package com.cmcm.livelock.ui.cover;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.widget.LockPatternUtils;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class KeyguardUtils{
	/**
	 * Cached on first use by isKeyguardLocked, isKeyguardSecure, hideKeyguard or showKeyguard,
	 * then reused for the rest of the process.
	 */
	static private KeyguardManager keyguardManager = null;
	/**
	 * Created together with keyguardManager in hideKeyguard or showKeyguard. Disable and re-enable
	 * both go through this one lock, so a re-enable undoes the earlier disable.
	 */
	static private KeyguardManager.KeyguardLock keyguardLock = null;
	/**
	 * SIM卡是否有安全锁（0代表未初始化，1代表有，-1代表没有）
	 */
	public static int simSecurityState = 0;
	/**
	 * Reports inKeyguardRestrictedInputMode from the shared cached manager, creating the manager
	 * on the first call.
	 */
	static public boolean isKeyguardLocked(Context context){
		if(null == keyguardManager)
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	public static void hideKeyguard(Context ctx, boolean showMask)
	{
		// A secure keyguard is never disabled here, so a PIN, pattern or password lock still has
		// to be unlocked by the user.
		if (ctx == null || isKeyguardSecure(ctx)) {
			return;
		}

		SystemInfoLogger.debug("Keyguard", "hide keyguardview"); //$NON-NLS-1$
		if ((keyguardManager == null) || (keyguardLock == null)) {
			keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
			// The current time in milliseconds serves only as the lock's tag.
			keyguardLock = keyguardManager.newKeyguardLock(System.currentTimeMillis()+"");
		}
		try
		{
			// The SIM check runs once per process. After the first call the stored 1 or -1 is
			// reused, so a SIM that becomes locked later is not seen here.
			if (simSecurityState == 0) {
				simSecurityState = isSimCardSecurity(ctx) ? 1 : -1;
			}

			// Without showMask, the keyguard is disabled only when it is not restricting input and
			// no SIM slot is locked. With showMask it is disabled regardless of both checks.
			if (!keyguardManager.inKeyguardRestrictedInputMode() && simSecurityState == -1) {
				keyguardLock.disableKeyguard();
			} else if (showMask) {
				keyguardLock.disableKeyguard();
			}
		} catch (SecurityException e) {
		} catch (NoSuchMethodError noSuchMethodError) {
			// KeyguardManager methods missing on some builds surface as NoSuchMethodError, which
			// is printed and then ignored. A SecurityException is dropped silently.
			noSuchMethodError.printStackTrace();
		}
	}

	public static void showKeyguard(Context ctx, boolean showMask) {
		if (ctx == null) {
			return;
		}
		SystemInfoLogger.debug("Keyguard", "show keyguardview"); //$NON-NLS-1$
		if ((keyguardManager == null) || (keyguardLock == null)) {
			keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock(System.currentTimeMillis()+"");
		}
		try
		{
			// Mirrors hideKeyguard without the secure-keyguard and SIM checks: it re-enables when
			// input is not restricted, or whenever showMask is set.
			if (!keyguardManager.inKeyguardRestrictedInputMode()) {
				keyguardLock.reenableKeyguard();
			} else if (showMask) {
				keyguardLock.reenableKeyguard();
			}
		} catch (SecurityException e) {
		}
	}

	@Deprecated
	static public int getSecureLockType(Context context){
		// Result codes: 0 when there is no lock or an exception occurs, and 1 for M's non-secure
		// value or for an unspecified quality with the lock screen enabled. Other qualities map to
		// 2 through 6, and unmatched values map to 5. Example: on M a secure keyguard gives 7 from
		// getLockType, which falls to the default and returns 5.
		int ret = 0;
		try {
			int lockType = getLockType(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lockType == 1) {
				ret = 1;
			} else if (lockType == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED) {
				// Only reached below M, because from M on getLockType returns only 1 or 7. An
				// unspecified quality can still mean an enabled swipe lock screen, so the disabled
				// flag chooses between 0 and 1.
				if (!isLockScreenDisabledCompat(context)) {
					ret = 1;
				}
			} else {
				switch(lockType) {
					case DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK:
						ret = 4;
						break;
					case 36864:
						ret = 2;
						break;
					case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
						ret = 2;
						break;
					case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
						ret = 3;
						break;
					case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
					case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
					case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
						ret = 5;
						break;
					case 397312:
						ret = 6;
						break;
					default:
						ret = 5;
						break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 当前系统是否设置了安全锁屏
	 * @return
	 */
	public static boolean hasSecureLockType(Context context)
	{
		// A null context returns false without logging, and any exception from getLockType leaves
		// the result false.
		boolean result = false;
		if (context != null) {
			try
			{
				// On M and above getLockType returns 1 for a non-secure keyguard, so only values
				// above 1 count.
				if (getLockType(context) > 1) {
					result = true;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			LogUtil.info("Rowan", (new StringBuilder()).append("check isSystemSecureLockType : ").append(result).toString());
		}
		return result;
	}

	/**
	 * 是否拥有安全的SIM卡图案
	 * @param context
	 * @return
	 */
	public static boolean isSimCardSecurity(Context context)
	{
		boolean isSecurity = false;
		try
		{
			List<Integer> simStates = getSimStates(context);
			// One locked slot is enough to make the result true. Later slots are still visited,
			// but only for logging.
			for (int simState : simStates) {
				SystemInfoLogger.debug("Rowan", (new StringBuilder()).append("KeyguardUtils isSimCardSecurity getSimState is : ").append(simState).toString());
				switch (simState)
				{
					case TelephonyManager.SIM_STATE_UNKNOWN:
						// 5.1以下版本视为有安全图案
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
							isSecurity = true;
						}
						break;
					case TelephonyManager.SIM_STATE_ABSENT:
						//没有SIM卡
						break;
					case TelephonyManager.SIM_STATE_READY:
						//正常状态下都是这个返回
						break;
					case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
						//出现这几种状态都说明手机上已经有了锁卡的安全图案
					default:
						// Reached by fall-through from the PIN, PUK and network-locked cases. Any
						// other value also counts as locked, including -1 from a failed per-slot
						// reflective read.
						isSecurity = true;
						break;
				}
			}
		} catch (Exception e) {
			// An exception ends the scan and keeps whatever result the earlier slots produced.
			SystemInfoLogger.writeLog("isSimCardSecurity", "exception: " + e.getMessage());
		}

		SystemInfoLogger.debug("Rowan", (new StringBuilder()).append("KeyguardUtils isSimCardSecurity result is : ").append(isSecurity).toString());
		return isSecurity;
	}

	/**
	 * @param context
	 * @return on M and above 7 for a secure keyguard and 1 otherwise; below M the active password quality
	 */
	private static int getLockType(Context context) {
		int lockType = 0;
		// This does not recurse: isKeyguardSecure calls back into getLockType only below
		// JELLY_BEAN_MR2, and this branch runs only from M on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (isKeyguardSecure(context)) {
				lockType = 7;
			} else {
				lockType = 1;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			// From API 22 up to M the quality is read by reflection. Older releases call
			// LockPatternUtils directly with the current user id.
			lockType = getPasswordQualityReflect(context);
		} else {
			lockType = getPasswordQualityLegacy(context);
		}
		return lockType;
	}

	private static int getPasswordQualityLegacy(Context context) {
		int lockType = 0;
		try {
			// Any exception yields 0, which callers treat as an unspecified quality.
			LockPatternUtils lockPatternUtils = new LockPatternUtils(context);
			lockType = lockPatternUtils.getActivePasswordQuality(UserHandle.myUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lockType;
	}

	/**
	 * 通过反射获取当前密码质量
	 * @param context
	 * @return
	 */
	private static int getPasswordQualityReflect(Context context) {
		int lockType = 0;
		try {
			Class<?> lockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
			Constructor<?> con = lockPatternUtils.getConstructor(Context.class);
			Object instance = con.newInstance(context);
			Method method;
			// Looks up the no-argument getActivePasswordQuality. Any Throwable, including a
			// missing class or method, yields 0.
			method = lockPatternUtils.getMethod("getActivePasswordQuality");
			Object result = method.invoke(instance);
			lockType = (Integer) result;
		} catch (Throwable e) {
			e.printStackTrace();
			lockType = 0;
		}
		return lockType;
	}

	public static boolean isKeyguardSecure(Context context) {
		boolean result = false;
		if (null == keyguardManager)
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// Before JELLY_BEAN_MR2, security is inferred from getLockType returning a password
		// quality above 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			result = keyguardManager.isKeyguardSecure();
		} else {
			result = getLockType(context) > 1;
		}
		return result;
	}

	public static boolean isNoLockScreen(Context context) {
		LockPatternUtils utils = new LockPatternUtils(context);
		// True only when the quality is unspecified and the lock screen is also disabled for the
		// current user.
		return utils.getActivePasswordQuality(UserHandle.myUserId()) == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED && utils.isLockScreenDisabled(UserHandle.myUserId());
	}

	private static boolean isLockScreenDisabledReflect(Context context) {
		// Starts as true, so any reflection failure reports the lock screen as disabled. The
		// result is converted through String and Boolean.valueOf, so anything other than the text
		// "true" (in any case) becomes false.
		boolean isLockScreenDisabled = true;
		try {
			Class<?> lockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
			Constructor<?> con = lockPatternUtils.getConstructor(Context.class);
			Object instance = con.newInstance(context);
			Method method;
			method = lockPatternUtils.getMethod("isLockScreenDisabled");
			isLockScreenDisabled = Boolean.valueOf(String.valueOf(method.invoke(instance)));
		} catch (Exception e) {
			SystemInfoLogger.writeLog("isLockScreenDisabledAbove22", "exception: " + e.getMessage());
		}
		return isLockScreenDisabled;
	}

	private static boolean isLockScreenDisabledCompat(Context context) {
		// API 22 and above use reflection, and older releases call LockPatternUtils directly.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? isLockScreenDisabledReflect(context) : isNoLockScreen(context);
	}

	public static List<Integer> getSimStates(Context context) {
		List simState = new ArrayList();

		TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (hasIntParamMethod(m.getClass().getName(), "getSimState"))	//支持按卡槽获取SIM卡状态
		{
			// Only slots 0 and 1 are queried, and a slot whose reflective read fails contributes
			// -1.
			for (int i = 0; i < 2; ++i) {
				int state = getSimStateBySlot(m, "getSimState", i);
				simState.add(Integer.valueOf(state));
			}
		} else {
			boolean foundTelephonyManager = false;
			// Otherwise it probes the services "phone1" and "phone2" and reads the state from the
			// telephony service with the same suffix. A failure on one index is printed, and the
			// other index is still tried.
			for (int i = 1; i < 3; ++i) {
				try {
					IBinder binder = ServiceManager.getService("phone" + String.valueOf(i));
					if ((null != binder) && (null != ITelephony.Stub.asInterface(binder))) {
						foundTelephonyManager = true;
						int state = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE + String.valueOf(i))).getSimState();
						simState.add(Integer.valueOf(state));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// When neither numbered service is found, the default TelephonyManager's single state
			// is used, so this path still yields one entry.
			if (!foundTelephonyManager) {
				simState.add(Integer.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState()));
			}
		}
		return simState;
	}

	private static int getSimStateBySlot(TelephonyManager m, String methodName, int slotID) {
		// Stays -1 when the method is missing, the call fails or it returns null. Otherwise the
		// result's text is parsed as an int.
		int simState = -1;
		try {
			Class c = Class.forName(m.getClass().getName());
			Method method = c.getMethod(methodName, new Class[]{Integer.TYPE});
			Object obj = method.invoke(m, new Object[]{Integer.valueOf(slotID)});
			if (obj != null) {
				simState = Integer.parseInt(obj.toString());
			}
		} catch (Exception e) {
			SystemInfoLogger.writeLog("Keyguard", "getSIMStateBySlot fail");
		}

		return simState;
	}

	public static boolean hasIntParamMethod(String c, String methodName) {
		boolean flag = false;
		try {
			Method[] methods = Class.forName(c).getDeclaredMethods();
			// Walks the declared methods from last to first and matches names by substring. A
			// match whose first parameter is int returns true at once. A match whose first
			// parameter is another type also sets the result to true. Matches without parameters
			// leave it false, and a class that cannot be loaded gives false.
			for (int i = methods.length - 1; i >= 0; --i) {
				if (methods[i].getName().contains(methodName)) {
					Class[] paramTypes = methods[i].getParameterTypes();
					if (paramTypes.length > 0) {
						if (paramTypes[0].equals(Integer.TYPE)) {
							return true;
						}
						flag = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
