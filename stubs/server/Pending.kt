package com.caldavia.sucha.stubserver
fun StubServer.contentRoutes(r: Router) {}
fun StubServer.queryRoutes(r: Router) {}
fun StubServer.vipRoutes(r: Router) {}
fun StubServer.locationRoutes(r: Router) {}
fun StubServer.fenceRoutes(r: Router) {}
fun StubServer.weatherRoutes(r: Router) {}
fun StubServer.mallRoutes(r: Router) {}
fun StubServer.carRoutes(r: Router) {}
fun StubServer.chatRoutes(r: Router) {}
