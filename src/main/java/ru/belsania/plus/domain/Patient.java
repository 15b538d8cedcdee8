package ru.belsania.plus.domain;

import java.util.Date;

/**
 * User or family member. Fields are set directly by callers; gender holds the chosen label
 * ("Мужской" or "Женский") or the server's text.
 */
public class Patient {
    public int id;
    public String name;
    public String surname;
    public String patronymic;
    public String email;
    public String gender;
    public Date dob;
    public String password;
    public String passwordOnceMore;

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Surname, name and patronymic separated by spaces; missing parts are left out.
     */
    public String getFio() {
        StringBuilder fio = new StringBuilder();
        for (String part : new String[]{surname, name, patronymic}) {
            if (part != null && part.length() > 0) {
                if (fio.length() > 0) {
                    fio.append(" ");
                }
                fio.append(part);
            }
        }
        return fio.toString();
    }
}
