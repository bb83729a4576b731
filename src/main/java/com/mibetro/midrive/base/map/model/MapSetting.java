package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

public class MapSetting implements Serializable {
}
