/*
 * Callbacks for hashing progress: the start of a run, each file, hashed bytes, and completion.
 */
package ky.mindshare.core.storage;

public interface HashingProgressInstrument {
	public void start(int estimatedPieces);

	public void startFile(String fileName, int estimatedPieces);

	public void hashed(int byteBuffer);

	public void finished();
}
