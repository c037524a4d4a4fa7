/*
 * Pairs an id with a key and a dictionary string and moves the three through parcels after
 * BaseInfo's part, in the order id, key, dictionary, which the Parcel constructor reads back the
 * same way.
 */
package com.elvirio.studio.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MutableArray extends BaseInfo {
    public static final Parcelable.Creator<MutableArray> CREATOR = new Parcelable.Creator<MutableArray>() {
        @Override
        public MutableArray createFromParcel(Parcel in) {
            return new MutableArray(in);
        }
        
        @Override
        public MutableArray[] newArray(int size) {
            return new MutableArray[size];
        }
    };
    
    private String id;
    private String key;
    private String dictionary;
    
    /**
     * No no-arg constructor exists; fields a constructor skips stay null, so this one leaves id
     * and dictionary null.
     */
    public MutableArray(String key) {
        this.key = key;
    }
    
    public MutableArray(String id, String key) {
        this.id = id;
        this.key = key;
    }
    
    public MutableArray(String id, String key, String dictionary) {
        this.id = id;
        this.key = key;
        this.dictionary = dictionary;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public String getDictionary() {
        return dictionary;
    }
    
    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }
    
    /**
     * Calls super first because writeToParcel writes the base part before id, key and dictionary;
     * readString gives back null for any of them written as null.
     */
    public MutableArray(Parcel in) {
        super(in);
        id = in.readString();
        key = in.readString();
        dictionary = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(dictionary);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
