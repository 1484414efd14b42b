@if score64 V c matches 5..
return 1
@endif
score64 players set OUT c 7
