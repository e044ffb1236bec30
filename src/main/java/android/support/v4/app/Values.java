/*
 * Holds shared user-facing message strings and a default cache time; the private constructor
 * throws, so the class is never instantiated.
 */
package android.support.v4.app;

public class Values {

	public static final CharSequence KOGI_ASYNC_TASK_DEFAULT_TITLE = "Please Wait";
	public static final CharSequence KOGI_ASYNC_TASK_DEFAULT_CONTENT = "Loading Data...";

	public static final int CACHE_TIME_DEFAULT = 60;
	public static final String MESSAGE_NO_INTERNET_CONECTION = "No network connection, please check your data configuration";

	private Values() {
		throw new AssertionError();
	}

}
