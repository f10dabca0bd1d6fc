// Replacement of the Easemob chat SDK's ImageMessageBody: image content of an EMMessage (the local
// file; the in-memory service passes it on unchanged).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody
{
	final File file;

	public ImageMessageBody(File file)
	{
		this.file = file;
	}
}
