/*
 * Answer giving the deposit needed to claim a vehicle, alongside retCode.
 */
package ui.modes;

/**
 * 车辆状态(认领押金)
 */

public class StateOfTheVehicle extends BaseData {

    /**
     * A double, because it is handed on as the double extra "claim_blance".
     */
    private double deposit;

    public double getDeposit() {
        return deposit;
    }

}
