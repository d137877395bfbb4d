package com.nornetia.gameplus.upgradeutil.http.client.multipart.content;

import com.nornetia.gameplus.upgradeutil.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>ContentBody</code> interface represents a content body
 * of a multipart/form data request part.
 */
public interface ContentBody extends ContentDescriptor {

	/**
	 * Returns the file name of this body part.
	 * <p>
	 * The file name will be reported to the server as a part of 
	 * <code>Content-Disposition</code> header.
	 * <p>
	 * 
	 * @return file name
	 */
	String getFilename(); 
    /**
     * Writes the content to the given output stream. This operation can be 
     * expected to transmit the full length of the content.
     * 
     * @param out output stream passed
     * @throws IOException 
     */
    void writeTo(final OutputStream out) throws IOException;


    /**
     * Each part receives a MultipartEntity.CallBackInfo through this setter. This is the
     * interface's only link to MultipartEntity, which is why that class is imported.
     */
    void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);

}
