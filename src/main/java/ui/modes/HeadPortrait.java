package ui.modes;

/**
 * 上传头像
 */

public class HeadPortrait {

}
