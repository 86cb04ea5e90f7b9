package vr.show.data;

/**
 * The logged-in user. Gson fills the "dbUser" of the login reply (field names are its keys) and
 * LoginActivity copies it into the one instance with setData. sex: 0 male, 1 female.
 */
public class UserData {

    private static UserData self;

    private long vrShowId;
    private String nickname;
    private Integer sex;
    private String birthday;
    private String phoneNumber;
    private String email;
    private String password;
    private double accumulatePoints;

    public static synchronized UserData getInstance() {
        if (self == null) {
            self = new UserData();
        }
        return self;
    }

    public void setData(UserData data) {
        vrShowId = data.vrShowId;
        nickname = data.nickname;
        sex = data.sex;
        birthday = data.birthday;
        phoneNumber = data.phoneNumber;
        email = data.email;
        password = data.password;
        accumulatePoints = data.accumulatePoints;
    }

    public long getVrShowId() {
        return vrShowId;
    }

    public void setVrShowId(long vrShowId) {
        this.vrShowId = vrShowId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public double getAccumulatePoints() {
        return accumulatePoints;
    }

    public void setAccumulatePoints(double accumulatePoints) {
        this.accumulatePoints = accumulatePoints;
    }
}
