/*
 * Fallbacks LoginAspect applies when a Login-guarded method runs without a logged-in user.
 */
package me.myfont.note.common.aspect;

public enum NotLoginStyle {
    /** 不能登录则提示用户 */
    SHOW_TOAST,
    /** 不能登录则跳转登录页面进行登录 */
    GO_LOGIN_VIEW,
    /** 登录失败则不作处理 */
    DO_NOTHING
}
