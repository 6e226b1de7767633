// Stand-in for the AMap search SDK's reverse geocoder, a server: describes a point by the places
// of the stand-in's table (Place) nearest to it.
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.Place;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Geocoder {
	public Geocoder(Context context) {
	}

	/**
	 * Three lists: the address at the point, named after the nearest place; the places nearest the
	 * point, at most radius metres away; and the roads of those places. Each list is empty when no
	 * place is within the radius.
	 */
	public List<List<Address>> getFromLocation(double lat, double lon, int maxAddresses, int maxPlaces,
			int maxRoads, int radius) throws AMapException {
		List<Place> near = new ArrayList<Place>();
		for (Place place : Place.ALL) {
			if (distance(lat, lon, place) <= radius) {
				near.add(place);
			}
		}
		near.sort(Comparator.comparingDouble(place -> distance(lat, lon, place)));
		List<Address> addresses = new ArrayList<Address>();
		List<Address> places = new ArrayList<Address>();
		List<Address> roads = new ArrayList<Address>();
		List<String> roadNames = new ArrayList<String>();
		if (!near.isEmpty() && maxAddresses > 0) {
			Address here = address(near.get(0));
			here.setLatitude(lat);
			here.setLongitude(lon);
			addresses.add(here);
		}
		for (Place place : near) {
			if (places.size() < maxPlaces) {
				places.add(address(place));
			}
			String road = place.address().replaceFirst("\\d+号$", "");
			if (roads.size() < maxRoads && !roadNames.contains(road)) {
				roadNames.add(road);
				Address address = new Address(Locale.CHINA);
				address.setThoroughfare(road);
				address.setFeatureName(road);
				roads.add(address);
			}
		}
		return List.of(addresses, places, roads);
	}

	/** Address lines: the city, the district, the street address. */
	private static Address address(Place place) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(Place.CITY);
		address.setSubLocality(place.district());
		address.setFeatureName(place.name());
		address.setAddressLine(0, Place.CITY);
		address.setAddressLine(1, place.district());
		address.setAddressLine(2, place.address());
		address.setLatitude(place.lat());
		address.setLongitude(place.lng());
		return address;
	}

	private static float distance(double lat, double lon, Place place) {
		return AMapUtils.calculateLineDistance(new LatLng(lat, lon), new LatLng(place.lat(), place.lng()));
	}
}
