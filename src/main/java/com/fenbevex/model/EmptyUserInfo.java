/*
 * UserInfo subclass whose constructor sets nothing, so every inherited getter returns null,
 * including getId.
 */
package com.fenbevex.model;

/**
 * stands for "no one logged in"; all its fields are null.
 */
public class EmptyUserInfo extends UserInfo {

    public EmptyUserInfo() {
    }
}
