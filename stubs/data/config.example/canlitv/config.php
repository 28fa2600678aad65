{"userType": 2, "adsViewCount": 3}
