package im.gexin.talk.d.net;

/**
 * Interface for a progress listener
 */
public interface ProgressListener {

	/**
	 * Fired on progress update
	 * @param progress current progress
	 */
	public void onProgress(int progress);

}
