/*
 * Background task whose begin registers the shared ObserverManager's observers, creating the
 * manager from the task's context if no instance exists yet.
 */
package tina.core.contact;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;

/**
 * Registers the content observers of {@link ObserverManager}.
 */
public class RegisterObserversTask extends BackgroundTask {

	public RegisterObserversTask(Context context) {

		super(context);
	}

	@Override
	public int getProgress() {

		return -3069;
	}

	@Override
	public void begin() throws OperationApplicationException, RemoteException,
			IOException, InterruptedException {

		super.begin();

		ObserverManager.getInstance(context).registerAll();
	}
}
