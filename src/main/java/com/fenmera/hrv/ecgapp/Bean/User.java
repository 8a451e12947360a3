/*
 * Entity stored by greenDAO as one USER row. UserDao fills it through the full constructor when
 * reading, writes it through the getters, and sets id after an insert.
 */
package com.fenmera.hrv.ecgapp.Bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A user registered on this device.
 */
@Entity
public class User {

    /**
     * Null until insert; SQLite then assigns the autoincrement key and UserDao writes it back.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * A separate String identifier, apart from the numeric id key; nothing here keeps it unique.
     */
    private String userId;
    private String username;
    private String password;
    /**
     * The four ints map to NOT NULL columns and are 0 when never set.
     */
    private int age;
    private int sex;
    private int height;
    private int weight;

    /**
     * Argument order matches the columns UserDao.readEntity reads, 0 id to 7 weight, so a new
     * field means changing both.
     */
    public User(Long id, String userId, String username, String password, int age, int sex, int height, int weight) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.password = password;
        this.age = age;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
    }

    public User() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
