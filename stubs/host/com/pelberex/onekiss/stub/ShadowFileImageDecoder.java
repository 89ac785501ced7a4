/*
 * The host's part under Robolectric: on SDK 35 ImageView.setImageURI with a file decodes through
 * ImageDecoder.nCreate(FileDescriptor, long, boolean, Source), which Robolectric's legacy
 * ImageDecoder shadow does not implement (it answers null and the view crashes). This decodes such
 * file from a stream over the descriptor, the way that shadow decodes any other stream.
 */
package com.pelberex.onekiss.stub;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source src) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], src);
	}
}
