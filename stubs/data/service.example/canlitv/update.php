{"version": "1.1", "test": false, "site": "http://service.example/canlitv/"}
