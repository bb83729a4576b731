/*
 * Holds a maximum angle, a current angle and two int switches with plain accessors. Nothing here
 * checks that the current angle stays within the maximum. Unset floats read 0.0 and unset ints
 * read 0.
 */
package com.mibetro.dashcam.model.hisi;

public class PTZAngle {
    private float angle_max;
    private float current_angle;
    private int gsensor_status;//是否上报gsensor状态
    private int  motor_rotate;// 是否旋转图像

    public float getAngle_max() {
        return angle_max;
    }

    public float getCurrent_angle() {
        return current_angle;
    }

    public int getGsensor_status() {
        return gsensor_status;
    }

    public int getMotor_rotate() {
        return motor_rotate;
    }

    public void setAngle_max(float angle_max) {
        this.angle_max = angle_max;
    }

    public void setCurrent_angle(float current_angle) {
        this.current_angle = current_angle;
    }

    public void setGsensor_status(int gsensor_status) {
        this.gsensor_status = gsensor_status;
    }

    public void setMotor_rotate(int motor_rotate) {
        this.motor_rotate = motor_rotate;
    }
}
