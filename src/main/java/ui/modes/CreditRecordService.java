package ui.modes;

/**
 * 信用记录
 */

public class CreditRecordService {

}
