/*
 * Login methods with fixed integer codes 0 to 7; getCode gives a constant's code and fromCode goes
 * back, mapping any code outside 1 to 7 to Unknow. toString switches on the code rather than the
 * constant, and returns the same spelling as the constant's name.
 */
package app.login2;

public enum LoginType {
    Unknow(0),
    Guest(1),
    ObmeVio(2),
    Facebook(3),
    Google(4),
    Line(5),
    Fumao(6),
    Nextidol(7);

    private int code;

    LoginType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Facebook, Line, Google and Nextidol count as third party; Guest, ObmeVio, Fumao and Unknow
     * do not.
     */
    public boolean isThirdParty() {
        switch (this) {
            case Facebook:
            case Line:
            case Google:
            case Nextidol:
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        switch (code) {
            case 1:
                return "Guest";
            case 2:
                return "ObmeVio";
            case 3:
                return "Facebook";
            case 4:
                return "Google";
            case 5:
                return "Line";
            case 6:
                return "Fumao";
            case 7:
                return "Nextidol";
            default:
                return "Unknow";
        }
    }

    /**
     * For example fromCode(4) gives Google, while fromCode(0), fromCode(9) or a negative code
     * gives Unknow.
     */
    public static LoginType fromCode(int code) {
        switch (code) {
            case 1:
                return Guest;
            case 2:
                return ObmeVio;
            case 3:
                return Facebook;
            case 4:
                return Google;
            case 5:
                return Line;
            case 6:
                return Fumao;
            case 7:
                return Nextidol;
            default:
                return Unknow;
        }
    }
}
