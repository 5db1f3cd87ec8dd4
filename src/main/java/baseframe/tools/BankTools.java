/*
 * Finds a bank name by a card number's six-digit prefix in a table of prefix and name pairs, and
 * checks a card number with the Luhn digit sum.
 */
package baseframe.tools;

/**
 * 银行卡工具：按卡号前6位（发卡行识别码）查银行名称，按Luhn算法校验卡号
 */
public class BankTools {

    //发卡行识别码（卡号前6位）和银行名称，成对排列
    private static final String[] BANK_BIN = {
            "622202", "中国工商银行", "622208", "中国工商银行", "621226", "中国工商银行",
            "622848", "中国农业银行", "622845", "中国农业银行",
            "621700", "中国建设银行", "622700", "中国建设银行", "436742", "中国建设银行",
            "621661", "中国银行", "601382", "中国银行",
            "622262", "交通银行", "622588", "招商银行", "622575", "招商银行",
            "622150", "中国邮政储蓄银行", "621799", "中国邮政储蓄银行",
    };

    /**
     * 从offset开始的6位数字查银行，查不到时返回"未知银行"
     */
    public static String getNameOfBank(char[] charBin, int offset) {
        // charBin must hold at least offset + 6 chars, or the String constructor throws
        // IndexOutOfBoundsException.
        String bin = new String(charBin, offset, 6);
        // The loop steps by two: each even index holds a prefix and the next index holds its name,
        // and the first match wins.
        for (int i = 0; i < BANK_BIN.length; i += 2) {
            if (BANK_BIN[i].equals(bin))
                return BANK_BIN[i + 1];
        }
        return "未知银行";
    }

    /**
     * Luhn校验：从右数偶数位乘2（大于9减9），各位之和是10的倍数
     */
    public static boolean checkBankCard(String cardId) {
        // Anything that Util.isNumeric rejects is invalid before any digit is read.
        if (!Util.isNumeric(cardId))
            return false;
        int sum = 0;
        for (int i = 0; i < cardId.length(); i++) {
            // i counts from the rightmost digit, which is the check digit at i = 0 and is never
            // doubled.
            int digit = cardId.charAt(cardId.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
        }
        // For example, 79927398713 gives undoubled digits 3+7+9+7+9+7=42 and doubled digits
        // 2+7+6+4+9=28, for a total of 70, so it is valid.
        return sum % 10 == 0;
    }
}
