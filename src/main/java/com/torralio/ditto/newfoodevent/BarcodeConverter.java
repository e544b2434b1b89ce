/*
 * Expands six-digit UPC-E codes into twelve-digit UPC-A strings and computes UPC check digits. The
 * public methods turn a digit string into an int array with string_to_ints and pass it to the
 * private overloads. Conversion rebuilds the manufacturer and item numbers from the compressed
 * digits, puts a 0 in front, and appends a check digit from calc_check_digit.
 */
package com.torralio.ditto.newfoodevent;

public class BarcodeConverter {
    //UPC check digit of an int array of digits: odd positions weigh 3, even positions weigh 1
    private static int calc_check_digit(int value[]) {
        // Weights alternate 3,1,3,... starting at the first digit. For example, 1,2,3,4,5 sums to
        // 3+2+9+4+15=33, then 33%10=3 and (10-3)%10=7.
        boolean odd_pos = true; //position of digit in odd? start from odd pos.
        int check_digit = 0;
        for (int v : value) {
            check_digit += (odd_pos) ? (v * 3) : v;
            if (odd_pos) odd_pos = false;
            else odd_pos = true;
        }
        check_digit = check_digit % 10;
        // The outer modulo keeps the result in 0..9, so a sum ending in 0 gives 0 rather than 10.
        check_digit = (10 - check_digit) % 10;
        return check_digit;
    }

    /**
     * Any non-digit character throws IllegalArgumentException, and an empty string yields an empty
     * array.
     */
    private static int[] string_to_ints(String value) {
        int[] v = new int[value.length()];
        for (int p = 0; p < v.length; p++) {
            char a = value.charAt(p);
            if (!Character.isDigit(a)) throw new IllegalArgumentException("'" + a + "' is not a digit");
            v[p] = a - '0';
        }
        return v;
    }

    private static String convert_UPCE_to_UPCA(int[] upce_value) {
        int pos; //position
        // Only six digits are ever read. Seven-digit input drops its last digit, and eight-digit
        // input drops its first and last. Any other length returns the text message instead of a
        // code, so callers cannot assume twelve digits come back.
        if (upce_value.length == 6) pos = 0;
        else if (upce_value.length == 7) pos = 0;
        else if (upce_value.length == 8) pos = 1; //skip the number system digit
        else return "Wrong number of digits";
        int d1 = upce_value[pos++], d2 = upce_value[pos++], d3 = upce_value[pos++], d4 = upce_value[pos++], d5 = upce_value[pos++], d6 = upce_value[pos++];
        String mfrnum, itemnum;
        // The last compressed digit picks the layout. For "04182635", d1..d6 are 4,1,8,2,6,3, so
        // case 3 gives 41800 and 00026. That makes 04180000026, whose weighted sum of 35 yields
        // check digit 5, for 041800000265.
        switch (d6) {
            case 0:
            case 1:
            case 2:
                // For 0, 1 or 2, d6 becomes the third manufacturer digit, and d3 to d5 close the
                // item number.
                mfrnum = "" + d1 + d2 + d6 + "00";
                itemnum = "00" + d3 + d4 + d5;
                break;
            case 3:
                mfrnum = "" + d1 + d2 + d3 + "00";
                itemnum = "000" + d4 + d5;
                break;
            case 4:
                mfrnum = "" + d1 + d2 + d3 + d4 + "0";
                itemnum = "0000" + d5;
                break;
            default:
                mfrnum = "" + d1 + d2 + d3 + d4 + d5;
                itemnum = "0000" + d6;
        } //TODO: add a possibility to request first digit
        //calculate checksum
        String newmsg = "0" + mfrnum + itemnum;
        int check_digit = calc_check_digit(newmsg);
        return newmsg + check_digit; //should be 12 digits
    }

    public static String convert_UPCE_to_UPCA(String upce_value) {
        return convert_UPCE_to_UPCA(string_to_ints(upce_value));
    }


    public static int calc_check_digit(String value) {
        return calc_check_digit(string_to_ints(value));
    }

    public static void main(String[] args) {
        String u = convert_UPCE_to_UPCA("04182635");
        System.out.println(u);
    }

}
