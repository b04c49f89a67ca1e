package com.weltato.sysabexGollerCepte.network.services.entertainment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to a confirmation request, after the server has sent the code by SMS: the seconds the
 * code stays valid and the texts of the confirmation screen. Parcelable so it can ride in an
 * intent.
 */
public class ConfirmationResponse implements Parcelable {
    public Long remaningExpireTime;
    public String doubleOptinInfoMessage;
    public String expiredDisplayMessage;
    public String mainTitle;
    public String title;

    public ConfirmationResponse() {
    }

    protected ConfirmationResponse(Parcel in) {
        remaningExpireTime = (Long) in.readValue(Long.class.getClassLoader());
        doubleOptinInfoMessage = in.readString();
        expiredDisplayMessage = in.readString();
        mainTitle = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(remaningExpireTime);
        dest.writeString(doubleOptinInfoMessage);
        dest.writeString(expiredDisplayMessage);
        dest.writeString(mainTitle);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConfirmationResponse> CREATOR = new Creator<ConfirmationResponse>() {
        @Override
        public ConfirmationResponse createFromParcel(Parcel in) {
            return new ConfirmationResponse(in);
        }

        @Override
        public ConfirmationResponse[] newArray(int size) {
            return new ConfirmationResponse[size];
        }
    };
}
