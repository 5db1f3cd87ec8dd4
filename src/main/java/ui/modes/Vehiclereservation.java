package ui.modes;

/**
 * 车辆预约
 */

public class Vehiclereservation extends BaseData {

}
