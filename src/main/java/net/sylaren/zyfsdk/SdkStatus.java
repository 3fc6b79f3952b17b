/*
 * The two outcomes of initialising an engine session.
 */
package net.sylaren.zyfsdk;

/**
 * SDK初始化状态
 */
public enum SdkStatus {
    SDK_INIT_OK,
    SDK_INVALID_LICENSE
}
