package com.dralato.sdk;

/**
 * Runs SDK tasks on the thread that the game chose as the SDK's primary thread.
 */
public interface TaskRunner {
	/**
	 * May run the task later; PrimaryThread.run does not wait for it.
	 */
	void run(Runnable task);
}
