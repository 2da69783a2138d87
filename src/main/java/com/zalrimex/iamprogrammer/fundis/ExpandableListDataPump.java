/*
 * Builds the fixed service catalogue for an expandable list: four group titles, each mapped to its
 * list of service names. Each call creates a new map and new lists, so a caller may change what it
 * gets back without affecting later calls.
 */
package com.zalrimex.iamprogrammer.fundis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListDataPump {

    public static HashMap<String, List<String>> getData() {
        // A HashMap keeps no insertion order, so iterating its keys does not give the groups in
        // the order they are put below; a caller that needs that order has to impose it itself.
        HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();

        List<String> home_repair = new ArrayList<String>();
        home_repair.add("Plumbing");
        home_repair.add("General Repair");
        home_repair.add("Painting");
        home_repair.add("Carpentry");
        home_repair.add("Moving out");
        home_repair.add("Security");

        List<String> my_gadgets = new ArrayList<String>();
        my_gadgets.add("Phone");
        my_gadgets.add("Laptop");
        my_gadgets.add("Tablets");
        my_gadgets.add("Playstation");
        my_gadgets.add("Smartwatch");
        my_gadgets.add("Other");

        List<String> appliances = new ArrayList<String>();
        appliances.add("Refrigerator");
        appliances.add("Television & Sound");
        appliances.add("Washing machine");
        appliances.add("Air conditioner");
        appliances.add("Microwave Oven");

        List<String> car_repair = new ArrayList<String>();
        car_repair.add("Tyres");
        car_repair.add("Engine/Battery/Oil check");
        car_repair.add("Car servicing");
        car_repair.add("Oil check");
        car_repair.add("Tow truck");


        // Each key is a group title shown as the group header, and its list gives the child rows
        // in the order they were added.
        expandableListDetail.put("Home/Office Repair", home_repair);
        expandableListDetail.put("MyGadget", my_gadgets);
        expandableListDetail.put("Appliances", appliances);
        expandableListDetail.put("Car repair", car_repair);

        return expandableListDetail;
    }

}
