/*
 * Keeps a static table from interface class names to implementation classes, and getBinder creates
 * a new instance of the mapped class on each lookup, so every call returns a distinct binder
 * object.
 */
package com.cmcm.livelock.binder;

import android.os.IBinder;
import android.support.v4.util.ArrayMap;

import com.cmcm.livelock.binder.impl.UpdateController;
import com.cmcm.livelock.binder.impl.UpdateControllerImpl;
import com.cmcm.livelock.message.ipc.CoverIpcBinderImpl;
import com.cmcm.livelock.message.ipc.NotificationServiceImpl;

import java.util.Map;

public class BinderContainer extends BinderObtainer.Stub {
	
	private static Map<String, Class<?>> classes = new ArrayMap<>();
	
	static {
		classes.put(UpdateController.class.getName(), UpdateControllerImpl.class);
		classes.put(CoverIpcBinderImpl.class.getName(), CoverIpcBinderImpl.class);
		classes.put(NotificationServiceImpl.class.getName(), NotificationServiceImpl.class);
	}

	@Override
	public IBinder getBinder(String clazzName) {
		Class<?> clazz = classes.get(clazzName);
		if (clazz != null) {
			try {
				// The mapped class needs an accessible no-argument constructor; if instantiation
				// fails, the error is printed and the method returns null, the same as for an
				// unknown name.
				return (IBinder) clazz.newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
