/*
 * Turns many kinds of Java value into bytes so they can be bound to a binary SQL parameter, and
 * reads binary columns back out of a result set. setValue turns the value into a byte array and
 * then binds it as a stream of known length. getValue hands back the driver's Blob for BLOB
 * columns and reads every other binary type fully into memory.
 */
package com.fr.data.core.db.handler;

import com.fr.base.FRContext;
import com.fr.base.core.Attachment;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.object.FRFile;
import com.fr.base.object.UploadedImage;
import com.fr.data.core.db.BinaryObject;
import com.fr.util.Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.imageio.ImageIO;

public class BlobTypeHandler implements SQLTypeHandler {
	
	/**
	 * 把value 根据类型设置到pst里面
	 */
	public void setValue(PreparedStatement pst, int index, Object value, int type) throws SQLException {
		// Starts empty so that the PNG branch binds a zero-length stream if encoding fails or
		// ImageIO finds no writer.
		byte[] bin = new byte[] {};
		if (value instanceof byte[]) {
			bin = (byte[]) value;
		} else if (value instanceof Attachment) {
			bin = ((Attachment) value).getBytes();
		} else if (value instanceof FRFile) {
			bin = ((FRFile) value).getBytes();
		} else if ((value instanceof InputStream) || (value instanceof Blob)) {
		    
			// A Blob is turned into its binary stream so that the stream-copy loop below serves
			// both cases.
			if (value instanceof Blob) {
				value = ((Blob)value).getBinaryStream();
			}
			try {
				// Copies in 32 KB chunks until read returns -1, so the whole stream is held in
				// memory before binding.
				byte[] buffer = new byte[1024 * 32];
				int len = 0;
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				InputStream in = (InputStream) value;
				while ((len = in.read(buffer)) != -1) {
					bout.write(buffer, 0, len);
				}
				bin = bout.toByteArray();
			} catch (IOException e) {
			    FRContext.getLogger().error(e.getMessage(), e);
			    // The read failure is rethrown as an SQLException so the caller sees one exception
			    // type for every binding failure.
			    throw new SQLException(e.getMessage(), e);
			}
		} else if (value instanceof UploadedImage) {
			bin = ((UploadedImage) value).getBytes();
		} else if (value instanceof BufferedImage) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				// ImageIO.write returns false when no PNG writer accepts the image, and bin then
				// stays empty.
				if (ImageIO.write((BufferedImage) value, "png", bos)) {
					bin = bos.toByteArray();
					bos.close();
				}
			} catch (IOException e) {
			    FRContext.getLogger().error(e.getMessage(), e);
			}
		} else if (value instanceof BinaryObject) {
		    bin = ((BinaryObject) value).getBytes();
		} else {
			// Any other value, including null, is bound as the bytes of its string form in the
			// platform default charset; for example, the number 42 becomes the two bytes of "42".
			bin = (new StringBuffer().append("").append(value).toString()).getBytes();
		}
		
		pst.setBinaryStream(index, new ByteArrayInputStream(bin), bin.length);
	}
	
	/**
	 * 得到Blob
	 */
	public Object getValue(ResultSet rs, int index, int type) throws SQLException {
		// For BLOB columns the driver's Blob is returned as is, so reading it may depend on the
		// result set still being open.
		if(type == Types.BLOB){
			return rs.getBlob(index);
		}
		
		try {
			return new BinaryObject(Utils.inputStream2Bytes(rs.getBinaryStream(index)));
		} catch (Throwable e) {
			// Any failure while reading the stream, including a Throwable that is not an
			// Exception, gives back the default image rather than an error.
			return BaseCoreConstants.getDefaultImage();
		}
	}

}
