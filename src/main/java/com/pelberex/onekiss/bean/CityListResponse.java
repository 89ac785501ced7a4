/*
 * Result message whose public RESLUT field holds a list of City records, left null until assigned.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.List;

public class CityListResponse extends ResultMsg  implements Serializable {
	
	
      private static final long serialVersionUID = -5624511078785731326L;
	
        public List<City> RESLUT; 
}
