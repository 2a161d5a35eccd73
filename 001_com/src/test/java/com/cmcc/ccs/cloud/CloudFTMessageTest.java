package com.cmcc.ccs.cloud;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cloud-file link carried in an RCS message survives the trip through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class CloudFTMessageTest {

    @Test
    public void cloudFileLinkTravelsWithTheMessage() {
        CloudFTMessage sent = new CloudFTMessage("m1", "+8613800138000", "a file for you", false,
                CloudFTMessage.MIME_TYPE, "Lee", "photo.jpg", 2048L, "http://cloud.example/f/1");
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        CloudFTMessage received = CloudFTMessage.CREATOR.createFromParcel(parcel);

        assertEquals("photo.jpg", received.getFilename());
        assertEquals(2048L, received.getFilesize());
        assertEquals("http://cloud.example/f/1", received.getDownloadurl());
    }
}
