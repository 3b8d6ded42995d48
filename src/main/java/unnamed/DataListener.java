package unnamed;

import java.io.InputStream;

// Receives the answer of a remote request: its status, content type, message and body.
interface DataListener
{
	void onData(int status, String contentType, String message, InputStream data);
}
